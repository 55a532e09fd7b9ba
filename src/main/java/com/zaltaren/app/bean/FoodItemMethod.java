package com.zaltaren.app.bean;

/**
 * 菜品做法实体类，字段与读写方法全部沿用FoodMethod
 */
public class FoodItemMethod extends FoodMethod {
}
