package com.welvezo.cvp.entity;

/**
 * 预约信息对象
 * 
 */
public class ApptInfoModel extends AbstractEntity {

}
