/*
 * Empty implementation of MatchDetailsContract.Model that adds no members.
 */
package com.fentedex.news.football.model;

import com.fentedex.news.football.contract.MatchDetailsContract;

public class MatchDetailsModel implements MatchDetailsContract.Model {
}
