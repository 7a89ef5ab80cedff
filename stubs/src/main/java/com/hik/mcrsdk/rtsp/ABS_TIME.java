package com.hik.mcrsdk.rtsp;

/** Stand-in for the streaming library's absolute time type (local time, month 1-12). */
public class ABS_TIME {
    public int year;
    public int month;
    public int day;
    public int hour;
    public int minute;
    public int second;

    public ABS_TIME() {
    }
}
