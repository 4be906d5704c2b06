/*
 * Holds an account name and token, with the page size set to "100" when built.
 */
package com.welnorex.podcast;

public final class Account {
    String name;
    String token;
    String pageSize;

    public Account(String name, String token) {
        this.name = name;
        this.pageSize = "100";
        this.token = token;
    }
}
