package com.welvezo.cvp.entity;

/**
 * 相关疫苗条目
 */
public class Vaccine {
}
