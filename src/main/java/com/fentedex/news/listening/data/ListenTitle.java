/*
 * A section heading row that carries only its text; getType returns 5, which sets it apart from
 * the other home rows.
 */
package com.fentedex.news.listening.data;

import com.fentedex.news.data.BaseData;

public class ListenTitle extends BaseData {

    public String title;
    public ListenTitle(String title) {
        super();
        this.title = title;
    }

    @Override
    public int getType() {
        return 5;
    }
}
