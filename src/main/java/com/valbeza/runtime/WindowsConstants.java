package com.valbeza.runtime;

/**
 * Marks the classes that work with the Windows helper program and its files.
 */
public interface WindowsConstants
{
}
