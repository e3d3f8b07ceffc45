package com.cysanex.bean;

/**
 * 举报原因
 */
public class ReportSeason extends Area {
}
