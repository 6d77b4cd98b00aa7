package com.intellij.common.data;

public class DataObject {
}
