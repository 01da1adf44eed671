package com.dorvelio.xqwk.util;

/**
 * api接口返回各种异常类
 */
public final class ApiException extends RuntimeException {

}
