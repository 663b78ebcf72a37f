/*
 * Handles a pick in the plate dialog. It reads carList at the chosen position, shows that car's
 * number, stores the number as plateNo and then closes the dialog.
 */
package com.zallevik.ebochong.activity;

import android.view.View;

import com.zallevik.ebochong.view.BottomListDialog;

class CarItemClickListener implements BottomListDialog.OnItemSelectListener {
    private final BottomListDialog dialog;
    final CarSelectListener outer;
    CarItemClickListener(CarSelectListener outer, BottomListDialog dialog) {
        this.outer = outer;
        this.dialog = dialog;
    }
    @Override
    public void onItemSelected(View view, int position) {
        outer.plateView.setText(outer.parkingActivity.carList.get(position).getCarNum());
        outer.parkingActivity.plateNo = outer.parkingActivity.carList.get(position).getCarNum();
        dialog.dismiss();
    }
}
