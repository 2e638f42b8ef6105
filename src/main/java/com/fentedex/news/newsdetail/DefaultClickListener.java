/*
 * Shared stateless click handler that shows the comment adapter's panel; the private constructor
 * leaves INSTANCE as the only instance.
 */
package com.fentedex.news.newsdetail;

import android.view.View;

final class DefaultClickListener
    implements android.view.View.OnClickListener
{

    static final android.view.View.OnClickListener INSTANCE = new DefaultClickListener();

    public final void onClick(View view)
    {
        CommentAdapter.PanelHelper.show();
    }

    private DefaultClickListener()
    {
    }

}
