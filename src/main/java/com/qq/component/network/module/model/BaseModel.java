package com.qq.component.network.module.model;

import java.io.Serializable;

/**
 * Base of the module's data models.
 */
public class BaseModel implements Serializable {
}
