/*
 * Holds a Bundle of options and gives it value-style equality. Two instances are equal when both
 * bundles are null, or when both hold the same keys with values that t0_2.j accepts pairwise. zza
 * hands callers a new Bundle built from the stored one, not the stored instance itself.
 */
package com.google.android.gms.auth.api;

import android.os.Bundle;

import com.google.android.gms.common.api.e_2;
import com.google.android.gms.common.internal.t0_2;

import java.util.Arrays;
import java.util.Set;

public final class AuthProxyOptions implements e_2 {
    public static final AuthProxyOptions zza = new AuthProxyOptions(new Bundle(), null);
    private final Bundle zzb;

    /**
     * The second argument is not stored; the bundle is kept exactly as passed, without copying.
     */
    public AuthProxyOptions(Bundle bundle, zzb marker) {
        this.zzb = bundle;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof AuthProxyOptions)) {
            return false;
        }
        AuthProxyOptions authProxyOptions = (AuthProxyOptions) obj;
        Bundle bundle = this.zzb;
        Bundle bundle2 = authProxyOptions.zzb;
        if (bundle == null || bundle2 == null) {
            return bundle == bundle2;
        }
        // Equal sizes plus containsAll make the two key sets identical, so the loop below needs to
        // walk only this side's keys.
        if (bundle.size() != bundle2.size()) {
            return false;
        }
        Set<String> keySet = bundle.keySet();
        if (!keySet.containsAll(bundle2.keySet())) {
            return false;
        }
        for (String str : keySet) {
            if (!t0_2.j(bundle.get(str), bundle2.get(str))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(new Object[]{this.zzb});
    }

    public final Bundle zza() {
        return new Bundle(this.zzb);
    }
}
