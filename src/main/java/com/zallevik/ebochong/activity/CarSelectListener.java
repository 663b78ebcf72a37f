/*
 * Opens the plate picker for the monthly-parking form. It lists each car's number in carList
 * order, so a dialog position is also an index into carList for CarItemClickListener.
 */
package com.zallevik.ebochong.activity;

import android.view.View;
import android.widget.TextView;

import com.zallevik.ebochong.R;
import com.zallevik.ebochong.utils.ToastUtil;
import com.zallevik.ebochong.view.BottomListDialog;

import java.util.ArrayList;

class CarSelectListener implements View.OnClickListener {
    final ParkingMonthlyActivity parkingActivity;
    final TextView plateView;

    CarSelectListener(ParkingMonthlyActivity activityRef, TextView plateView) {
        this.parkingActivity = activityRef;
        this.plateView = plateView;
    }

    @Override
    public void onClick(View v) {
        // A null or empty car list gives a toast and no dialog.
        if(parkingActivity.carList == null || parkingActivity.carList.size() == 0)  {
            ToastUtil.showToast(parkingActivity, parkingActivity.getString(R.string.no_bag_period_data));
            return;
        }
        // Only plate strings are passed to the dialog. The list is rebuilt on every tap, so it
        // reflects carList as it stands at that moment.
        ArrayList<String> carPlates = new ArrayList<>();
        for(int i = 0; i < parkingActivity.carList.size(); i++) {
            String carNum = parkingActivity.carList.get(i).getCarNum();
            carPlates.add(carNum);
        }
        BottomListDialog dialog = new BottomListDialog(parkingActivity, R.style.transparentFrameWindowStyle, carPlates);
        dialog.setOnItemSelectListener(new CarItemClickListener(this ,dialog));
    }
}
