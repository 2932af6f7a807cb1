// Stand-in for Google Play Games' PlayersClient, which can't be had here: the current player is the
// signed-in account's (its games player id is "g" + the account id).
package com.google.android.gms.games;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class PlayersClient {
    private final GoogleSignInAccount account;

    PlayersClient(GoogleSignInAccount account) {
        this.account = account;
    }

    public Task<Player> getCurrentPlayer() {
        return Tasks.forResult(new Player("g" + account.getId(), account.getDisplayName()));
    }
}
