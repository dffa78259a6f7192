/*
 * Declares a public class with no fields, constructors or methods.
 */
package cn.com.calrera.icar.widget;

public class PopView {
    
}
