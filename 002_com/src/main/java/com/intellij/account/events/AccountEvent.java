package com.intellij.account.events;

public class AccountEvent {
}
