// Stand-in for the picker library's city selection listener under its obfuscated name
// com.airsaid.pickerviewlibrary.d.d.
package com.airsaid.pickerviewlibrary.d;

public interface d {

    /** 选中的省市区连成的一个字符串 */
    void a(String s);

    /** 选中的省、市、区 */
    void a(String province, String city, String area);
}
