/*
 * Supplies key strings looked up by an integer argument.
 */
package com.nordetra.licence.model;

/**
 * 密钥提供者
 */
public interface KeyProvider {

    String getKey(int index);
}
