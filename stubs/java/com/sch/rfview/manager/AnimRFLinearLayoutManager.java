// Small working replacement for the outside library com.sch.rfview (AnimRefreshRecyclerView): its list layout manager.
package com.sch.rfview.manager;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

public class AnimRFLinearLayoutManager extends LinearLayoutManager {

    public AnimRFLinearLayoutManager(Context context) {
        super(context);
    }
}
