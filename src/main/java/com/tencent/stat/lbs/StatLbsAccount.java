/*
 * Value-typed account made of an id string and an integer type, compared and hashed on both fields
 * so accounts can be deduplicated in lists, and serializable so it travels inside serialized
 * users.
 */
package com.tencent.stat.lbs;

import java.io.Serializable;

/**
 * 用户账号：账号ID及账号类型
 */
public class StatLbsAccount implements Serializable {

    private String account = null;

    private int accountType = 0;

    public StatLbsAccount(String account, int accountType) {
        this.account = account;
        this.accountType = accountType;
    }

    public String getAccount() {
        return account;
    }

    public int getAccountType() {
        return accountType;
    }

    @Override
    public int hashCode() {
        // Usual 31-multiplier hash over both fields; a null account contributes 0, which matches
        // equals treating two null accounts as equal.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((account == null) ? 0 : account.hashCode());
        result = prime * result + accountType;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        StatLbsAccount other = (StatLbsAccount) obj;
        if (account == null) {
            if (other.account != null) {
                return false;
            }
        } else if (!account.equals(other.account)) {
            return false;
        }
        // The same id with different types, such as ("alice",1) and ("alice",2), counts as two
        // distinct accounts.
        return accountType == other.accountType;
    }

    @Override
    public String toString() {
        return "StatLbsAccount [account=" + account + ", accountType="
                + accountType + "]";
    }

}
