// Stand-in for the picker library's city selection listener
// (com.airsaid.pickerviewlibrary.listener.OnCitySelectListener).
package com.airsaid.pickerviewlibrary.listener;

public interface OnCitySelectListener {

    /** 选中的省市区连成的一个字符串 */
    void onCitySelect(String str);

    /** 选中的省、市、区 */
    void onCitySelect(String prov, String city, String area);
}
