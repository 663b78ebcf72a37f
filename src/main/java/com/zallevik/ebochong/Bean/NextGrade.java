package com.zallevik.ebochong.Bean;

/**
 * 下一级用户等级
 *
 */
public class NextGrade extends UserGrade {
}
