/*
 * Declares an empty class with no fields or methods.
 */
package com.zaltaren.app.bean;

public class MergeDataItem {

}
