/*
 * Handles a pick in the area dialog. The position indexes the same key list the dialog was built
 * from. The key's label from areaMap is shown, and the key itself is stored as parkArea before the
 * dialog closes.
 */
package com.zallevik.ebochong.activity;

import android.view.View;

import com.zallevik.ebochong.view.BottomListDialog;

import java.util.ArrayList;

class AreaItemClickListener implements BottomListDialog.OnItemSelectListener {
    final AreaSelectListener outer;
    private final ArrayList areas;
    private final BottomListDialog dialog;

    AreaItemClickListener(AreaSelectListener outer, ArrayList areas, BottomListDialog dialog) {
        this.outer = outer;
        this.areas = areas;
        this.dialog = dialog;
    }

    @Override
    public void onItemSelected(View view, int position) {
        outer.areaView.setText(outer.parkingActivity.areaMap.get(areas.get(position)));
        outer.parkingActivity.parkArea = (String) areas.get(position);
        dialog.dismiss();
    }
}
