/*
 * Holds five static, process-wide lists of untyped elements that any class can read or change;
 * nothing here keeps them the same length.
 */
package object.p2pipcam.adapter;

import java.util.ArrayList;

/**
 * 删除摄像机时按其位置移除的五个列表
 */
public class PresentAdapter {
	public static ArrayList<Object> list = new ArrayList<Object>();
	public static ArrayList<Object> list1 = new ArrayList<Object>();
	public static ArrayList<Object> list2 = new ArrayList<Object>();
	public static ArrayList<Object> list3 = new ArrayList<Object>();
	public static ArrayList<Object> list4 = new ArrayList<Object>();
}
