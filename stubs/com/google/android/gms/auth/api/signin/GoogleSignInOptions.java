/* Stand-in for Google Sign-In (play-services-auth; a host service that cannot run here): written from the app's callers; nobody is signed in unless a test sets an account. */
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** What a sign-in asks for: scopes and whether the e-mail is wanted. */
public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new Builder().requestId().requestProfile().build();

    private final Set<Scope> scopes;
    private final boolean emailRequested;

    private GoogleSignInOptions(Set<Scope> scopes, boolean emailRequested) {
        this.scopes = scopes;
        this.emailRequested = emailRequested;
    }

    public List<Scope> getScopes() { return new ArrayList<>(scopes); }

    public Scope[] getScopeArray() { return scopes.toArray(new Scope[0]); }

    public boolean isEmailRequested() { return emailRequested; }

    public static final class Builder {
        private final Set<Scope> scopes = new LinkedHashSet<>();
        private boolean email;

        public Builder() { }

        public Builder(GoogleSignInOptions options) {
            scopes.addAll(options.scopes);
            email = options.emailRequested;
        }

        public Builder requestId() { scopes.add(new Scope("openid")); return this; }

        public Builder requestProfile() { scopes.add(new Scope("profile")); return this; }

        public Builder requestEmail() { email = true; scopes.add(new Scope("email")); return this; }

        public Builder requestScopes(Scope scope, Scope... more) {
            scopes.add(scope);
            if (more != null) Collections.addAll(scopes, more);
            return this;
        }

        public GoogleSignInOptions build() { return new GoogleSignInOptions(new LinkedHashSet<>(scopes), email); }
    }
}
