/*
 * Declares an empty class with no fields or behaviour, meant for extending.
 */
package cc.lannerio.cloud.core.base.cola.entity;

public class BaseEntity {

}
