/*
 * Empty base class; CarBrandDB and FoundationDB both extend it.
 */
package cn.com.calrera.icar.db;

public class BaseDB {

}
