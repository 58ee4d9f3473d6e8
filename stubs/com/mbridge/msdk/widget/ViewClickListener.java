// Stand-in for the media ad SDK's click listener: hands each click to handleViewClick.
package com.mbridge.msdk.widget;

import android.view.View;

public abstract class ViewClickListener implements View.OnClickListener {
    @Override
    public void onClick(View view) {
        handleViewClick(view);
    }

    protected abstract void handleViewClick(View view);
}
