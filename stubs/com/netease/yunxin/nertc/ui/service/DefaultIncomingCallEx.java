// Stand-in for the call kit UI's default incoming-call handling, handed to the options; nothing here
// calls into it.
package com.netease.yunxin.nertc.ui.service;

public class DefaultIncomingCallEx {}
