/*
 * Opens the period-type picker for the monthly-parking form from the activity's typeMap, in the
 * same way as the area picker. The map's keys become the dialog's list, and the same list is
 * handed to TypeItemClickListener, so a position maps back to its key.
 */
package com.zallevik.ebochong.activity;

import android.view.View;
import android.widget.TextView;

import com.zallevik.ebochong.R;
import com.zallevik.ebochong.utils.ToastUtil;
import com.zallevik.ebochong.view.BottomListDialog;

import java.util.ArrayList;
import java.util.Map;

class PeriodSelectListener implements View.OnClickListener {
    final ParkingMonthlyActivity parkingActivity;
    final TextView periodView;

    PeriodSelectListener(ParkingMonthlyActivity activityRef, TextView periodView) {
        this.parkingActivity = activityRef;
        this.periodView = periodView;
    }

    @Override
    public void onClick(View v) {
        // With no type options loaded, a toast is shown and no dialog.
        if(parkingActivity.typeMap == null || parkingActivity.typeMap.size() == 0) {
            ToastUtil.showToast(parkingActivity, parkingActivity.getString(R.string.no_bag_period_data));
            return;
        }
        // HashMap iteration order decides the row order; only the list built here ties rows to
        // keys.
        final ArrayList<String> types = new ArrayList<>();
        for (Map.Entry<String, String> entry : parkingActivity.typeMap.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            types.add(key);
        }
        BottomListDialog dialog = new BottomListDialog(parkingActivity, R.style.transparentFrameWindowStyle, types, parkingActivity.typeMap);
        dialog.setOnItemSelectListener(new TypeItemClickListener(this, types, dialog));
    }
}
