/*
 * Handles a pick in the period-type dialog. The position indexes the key list the dialog was built
 * from. The key's label from typeMap is shown, and the key itself is stored as parkTime before the
 * dialog closes.
 */
package com.zallevik.ebochong.activity;

import android.view.View;

import com.zallevik.ebochong.view.BottomListDialog;

import java.util.ArrayList;

class TypeItemClickListener implements BottomListDialog.OnItemSelectListener {
    final PeriodSelectListener outer;
    private final ArrayList types;
    private final BottomListDialog dialog;

    TypeItemClickListener(PeriodSelectListener outer, ArrayList types, BottomListDialog dialog) {
        this.outer = outer;
        this.types = types;
        this.dialog = dialog;
    }

    @Override
    public void onItemSelected(View view, int position) {
        outer.periodView.setText(outer.parkingActivity.typeMap.get(types.get(position)));
        outer.parkingActivity.parkTime = (String) types.get(position);
        dialog.dismiss();
    }
}
