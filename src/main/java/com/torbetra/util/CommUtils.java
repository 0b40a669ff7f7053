package com.torbetra.util;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表之间的转换
 * 
 */
public class CommUtils {

	/**
	 * 复制 objToAdd中的元素到objAdded中，然后移除
	 * 
	 * @param objToAdd
	 *            待添加的集合
	 * @param objAdded
	 *            添加到objAdded
	 * @param index
	 *            在objAdded中添加的开始位置
	 */
	public static void addAllAndClearSrc(List<Byte> objToAdd,
			List<Byte> objAdded, int index) {
		// Walks the source from its last element down and always inserts at the same index, so
		// each earlier element lands in front of the later ones and the original order is kept in
		// objAdded. Removing from the tail also avoids shifting the remaining source elements; the
		// source ends empty.
		for (int i = objToAdd.size() - 1; i >= 0; i--) {
			objAdded.add(index, objToAdd.get(i));
			objToAdd.remove(i);
		}
	}

	/**
	 * 复制数据到addedObj中去
	 * 
	 * @param addedObj
	 *            被添加数据的对象
	 * @param objToAdd
	 *            添加的数据
	 */
	public static void appendList(List<Byte> addedObj, byte[] objToAdd) {
		for (int i = 0; i < objToAdd.length; i++) {
			addedObj.add(objToAdd[i]);
		}
	}

	/**
	 * 复制数据到addedObj中去
	 * 
	 * @param addedObj
	 *            被添加数据的对象
	 * @param objToAdd
	 *            添加的数据
	 * @param startIndex
	 *            开始位置
	 * @param count
	 *            添加的长度
	 */
	public static void appendList(List<Byte> addedObj, byte[] objToAdd,
			int startIndex, int count) {
		// Stops at the end of the array even when startIndex+count runs past it, so a count that
		// is too large copies only what is there.
		for (int i = startIndex; i < objToAdd.length && i < startIndex + count; i++) {
			addedObj.add(objToAdd[i]);
		}
	}

	/**
	 * 从List中选取数据复制到数组
	 * 
	 * @param objToCopy
	 *            要从中复制数据的list对象
	 * @param fromIndex
	 *            在list对象中的开始位置
	 * @param objCopyd
	 *            数据
	 * @param index
	 *            在数组对象的开始位置
	 * @param count
	 *            复制的长度
	 */
	public static void arrayCopyFromList(List<Byte> objToCopy, int fromIndex,
			byte[] objCopyd, int index, int count) {
		for (int i = 0; i < count; i++) {
			objCopyd[index + i] = objToCopy.get(fromIndex + i);
		}
	}

	/**
	 * 从List中选取数据复制到数组，并移除List中的数据
	 * 
	 * @param objToCopy
	 *            要从中复制数据的list对象
	 * @param fromIndex
	 *            在list对象中的开始位置
	 * @param objCopyd
	 *            数据
	 * @param index
	 *            在数组对象的开始位置
	 * @param count
	 *            复制的长度
	 */
	public static void arrayCopyFromListAndDeleteSrc(List<Byte> objToCopy,
			int fromIndex, byte[] objCopyd, int index, int count) {
		// Copies and removes from the highest index down so that removing one element never shifts
		// the positions still to be read; going upward would skip every other byte.
		for (int i = count - 1; i >= 0; i--) {
			objCopyd[index + i] = objToCopy.get(fromIndex + i);
			objToCopy.remove(fromIndex + i);
		}
	}

	/**
	 * 计算NMEA校验位（跳过首字符和末尾三个字符，其余字节异或）
	 * 
	 * @param item
	 *            NMEA语句字节
	 * @return 校验值
	 */
	public static byte calNMEAChecksum(byte[] item) {
		byte sum = 0;
		// Skips the first byte and the last three; for a sentence of 10 bytes only indices 1 to 6
		// are XORed. Arrays shorter than 5 bytes give 0.
		for (int i = 1; i < item.length - 3; i++) {
			sum = (byte) (sum ^ item[i]);
		}
		return sum;
	}

	/**
	 * 判断指定字符数组中是否包含指定的字符
	 * 
	 * @param chars
	 *            字符数组
	 * @param c
	 *            包含的字符
	 * @return true包含
	 */
	private static boolean isContainChar(char[] chars, char c) {
		return new String(chars).contains("" + c);
	}

	public static void main(String[] args) {
		double aa = 2259.014679428; // 纬度
		double bb = 11322.059860582001; // 经度

		double b = UnitTrans.ddmmToRadian(aa);
		double l = UnitTrans.ddmmToRadian(bb);
		System.out.println("==aa:" + aa + "==DD.MMMM转弧度=b:" + b);
		System.out.println("==bb:" + bb + "==DD.MMMM转弧度=l:" + l);

		double mmnn1 = UnitTrans.radianToDdmm(b);
		double mmnn2 = UnitTrans.radianToDdmm(l);
		System.out.println("==aa:" + b + "==弧度转DD.MMMM=b:" + mmnn1);
		System.out.println("==bb:" + l + "==弧度转DD.MMMM=l:" + mmnn2);
	}

	public static void removeRange(List<Byte> objRemoved, int index, int count) {
		// Removes from the top of the range down so earlier indices in the range stay valid while
		// removing.
		for (int i = count - 1; i >= 0; i--) {
			objRemoved.remove(index + i);
		}
	}

	/**
	 * 移除部分数据
	 * 
	 * @param targetBytes
	 *            源数组
	 * @param index
	 *            移除的开始位置
	 * @param count
	 *            移除的长度
	 * @return 移除后的新数组
	 */
	public static byte[] removeRange(byte[] targetBytes, int index, int count) {
		List<Byte> list = new ArrayList<Byte>();
		for (int i = 0; i < targetBytes.length; i++) {
			// Keeps every byte outside index..index+count-1; a count of zero or less removes
			// nothing and returns a same-length copy.
			if (!(i >= index && i <= index + count - 1))
				list.add(targetBytes[i]);
		}
		return toByteArray(list);
	}

	/**
	 * 反转字节内部数组数据
	 * 
	 * @param byteArr
	 *            要反转的字节数组
	 * @param Index
	 *            开始反转数组的位置
	 * @param length
	 *            反转数组的长度
	 */
	public static void reverse(byte[] byteArr, int Index, int length) {
		// Swaps position i with its mirror 2*Index+length-1-i; for Index 2 and length 5 it swaps 2
		// with 6 and 3 with 5, leaving the middle byte 4 in place. An odd length never moves its
		// centre element.
		for (int i = Index; i < length / 2 + Index; i++) {
			byte temp = byteArr[i];
			byteArr[i] = byteArr[Index * 2 + length - 1 - i];
			byteArr[Index * 2 + length - 1 - i] = temp;
		}
	}

	/**
	 * 反转字符内部数组数据
	 * 
	 * @param charArr
	 *            要反转的字符数组
	 * @param Index
	 *            开始反转数组的位置
	 * @param length
	 *            反转数组的长度
	 */
	public static void reverse(char[] charArr, int Index, int length) {
		for (int i = Index; i < length / 2 + Index; i++) {
			char ch = charArr[i];
			charArr[i] = charArr[Index * 2 + length - 1 - i];
			charArr[Index * 2 + length - 1 - i] = ch;
		}
	}

	/**
	 * 反转double内部数组数据
	 * 
	 * @param doubleArr
	 *            要反转的double数组
	 * @param Index
	 *            开始反转数组的位置
	 * @param length
	 *            反转数组的长度
	 */
	public static void reverse(double[] doubleArr, int Index, int length) {
		for (int i = Index; i < length / 2 + Index; i++) {
			double b = doubleArr[i];
			doubleArr[i] = doubleArr[Index * 2 + length - 1 - i];
			doubleArr[Index * 2 + length - 1 - i] = b;
		}
	}

	/**
	 * 反转int内部数组数据
	 * 
	 * @param intArr
	 *            要反转的int数组
	 * @param Index
	 *            开始反转数组的位置
	 * @param length
	 *            反转数组的长度
	 */
	public static void reverse(int[] intArr, int Index, int length) {
		for (int i = Index; i < length / 2 + Index; i++) {
			int a = intArr[i];
			intArr[i] = intArr[Index * 2 + length - 1 - i];
			intArr[Index * 2 + length - 1 - i] = a;
		}
	}

	/**
	 * 四舍五入，保留scale位小数
	 * 
	 * @param scale
	 *            小数位数
	 * @param value
	 *            原值
	 * @return 处理后的值
	 */
	public static double round(int scale, double value) {
		return U.toDouble(String.format("%." + scale + "f", value));
	}

	/**
	 * 四舍五入，保留scale位小数
	 * 
	 * @param scale
	 *            小数位数
	 * @param value
	 *            原值
	 * @return 处理后的值
	 */
	public static double round(int scale, float value) {
		return U.toDouble(String.format("%." + scale + "f", value));
	}

	/**
	 * 转换为字节数组并清空源列表
	 */
	public static byte[] toArrayAndClear(List<Byte> srcObj) {
		if (srcObj == null)
			return null;

		int count = srcObj.size();
		byte[] dest = new byte[count];

		// Filling from the tail means each remove is on the last element, and the list is empty
		// afterwards; a null list gives null rather than an empty array.
		for (int i = count - 1; i >= 0; i--) {
			dest[i] = srcObj.get(i);
			srcObj.remove(i);
		}
		return dest;
	}

	/**
	 * 转换为字节数组
	 */
	public static byte[] toByteArray(List<Byte> srcObj) {
		if (srcObj == null)
			return null;

		int count = srcObj.size();
		byte[] dest = new byte[count];
		for (int i = 0; i < count; i++) {
			// Unboxing throws if the list holds a null element.
			dest[i] = srcObj.get(i);
		}
		return dest;
	}

	/**
	 * 转换为double数组
	 */
	public static double[] toDoubleArray(List<Double> srcObj) {
		if (srcObj == null)
			return null;

		int count = srcObj.size();
		double[] dest = new double[count];
		for (int i = 0; i < count; i++) {
			dest[i] = srcObj.get(i);
		}
		return dest;
	}

	/**
	 * 转换为int数组
	 */
	public static int[] toIntArray(List<Integer> srcObj) {
		if (srcObj == null)
			return null;

		int count = srcObj.size();
		int[] dest = new int[count];
		for (int i = 0; i < count; i++) {
			dest[i] = srcObj.get(i);
		}
		return dest;
	}

	/**
	 * 字节数组转换为列表
	 */
	public static List<Byte> toList(byte[] srcObj) {
		if (srcObj == null)
			return null;

		List<Byte> dest = new ArrayList<Byte>();
		for (int i = 0; i != srcObj.length; i++) {
			dest.add(srcObj[i]);
		}
		return dest;
	}

	/**
	 * short数组转换为列表
	 */
	public static List<Short> toList(short[] srcObj) {
		if (srcObj == null)
			return null;

		List<Short> dest = new ArrayList<Short>();
		for (int i = 0; i != srcObj.length; i++) {
			dest.add(srcObj[i]);
		}
		return dest;
	}

	/** 去掉字符串尾部指定的字符串 */
	public static String trimEnd(String srcTarget, char[] chars) {
		if (U.isNull(srcTarget))
			return srcTarget;

		char[] cArray = srcTarget.toCharArray();
		int index = cArray.length - 1;
		while (index >= 0) {
			if (!isContainChar(chars, cArray[index]))// 判断chars中是否不包含这个字符
				break;
			index--;
		}

		// index ends one before the first kept character from the right; if every character is
		// trimmed it is -1 and the result is an empty string.
		return new String(cArray, 0, index + 1);
	}

	/** 去掉字符串头部指定的字符串 */
	public static String trimStart(String srcTarget, char[] chars) {
		if (U.isNull(srcTarget))
			return srcTarget;

		char[] cArray = srcTarget.toCharArray();
		int index = 0;
		int endIndex = cArray.length - 1;
		while (index <= endIndex) {
			if (!isContainChar(chars, cArray[index]))
				break;
			index++;
		}

		// If every character is trimmed, index is length and the length argument is 0, giving an
		// empty string.
		return new String(cArray, index, endIndex - index + 1);
	}
}
