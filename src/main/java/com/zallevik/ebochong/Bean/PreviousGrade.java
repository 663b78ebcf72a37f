/*
 * Adds nothing to UserGrade, so it inherits every member unchanged under its own type name.
 */
package com.zallevik.ebochong.Bean;

public class PreviousGrade  extends UserGrade{ //当前等级的上一等级
}
