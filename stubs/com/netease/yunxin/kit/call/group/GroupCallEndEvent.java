// Stand-in for the group call's end event (a type of the delegate; this stand-in never raises it).
package com.netease.yunxin.kit.call.group;

public class GroupCallEndEvent {}
