package com.qq.component.network.module.model;

/**
 * Base of the module's data models.
 */
public class BaseModel {
}
