/*
 * Holds an article shown in the detail list together with its selected flag and list position,
 * with equality and hashing over all three fields.
 */
package com.fentedex.news.newsdetail;

import com.fentedex.news.data.ListArticle;

public final class ArticleState
{

    public ListArticle article;
    public boolean selected;
    public int position;

    /**
     * Two states are equal when selected, position and article all match; a null article only
     * equals another null article.
     */
    public final boolean equals(Object obj)
    {
        if (this != obj)
        {
            if (obj == null || getClass() != obj.getClass())
            {
                return false;
            }
            
			ArticleState my = (ArticleState) obj;
            if (selected != my.selected)
            {
                return false;
            }
            if (position != my.position)
            {
                return false;
            }
            if (article != null)
            {
                return article.equals(my.article);
            }
            return my.article == null;
        }
        return true;
    }

    public final int hashCode()
    {
        // Example: selected true, position 2 and a null article give 31 * (31 * 1 + 2) + 0 = 1023.
        return 31 * (31 * (selected ? 1 : 0) + position) + (article != null ? article.hashCode() : 0);
    }

}
