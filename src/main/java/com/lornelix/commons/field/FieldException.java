/*
 * Unchecked exception that carries only a message, so callers need no throws clause.
 */
package com.lornelix.commons.field;

/**
 * 数据域运行时异常
 */
public class FieldException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public FieldException(String message) {
        super(message);
    }
}
