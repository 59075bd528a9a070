/*
 * Handles update dialog buttons, choosing the behavior by action. Action 0 stores a timestamp,
 * then opens the first settings screen the device can start, trying the per-app unknown-sources
 * page first and general settings last. Action 1 starts an update check, and any other value calls
 * onUpdateChoice.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import app.nortavo.filmes.InicioActivity;

public final class InstallSourcesClickListener implements DialogInterface.OnClickListener {
    public final int action;
    public final InicioActivity activity;

    public InstallSourcesClickListener(InicioActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        InicioActivity activity = this.activity;
        switch (action) {
            case 0:
                // The timestamp is written before any launch attempt and is removed below only
                // when every intent fails.
                UpdateManager.prefs(activity).edit().putLong("liberando_em", System.currentTimeMillis()).apply();
                // Try the most specific settings screen first, then fall back to broader ones
                Intent[] intents = new Intent[]{
                        Build.VERSION.SDK_INT >= 26 ? new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES", Uri.parse("package:" + activity.getPackageName())) : null,
                        new Intent("android.settings.SECURITY_SETTINGS"),
                        new Intent("android.settings.SETTINGS")
                };
                // The per-app screen needs API 26, so older devices get a null entry there, which
                // the next step skips.
                for (Intent intent : intents) {
                    if (intent == null) continue;
                    // A missing screen or a refused launch is logged and the next intent is tried.
                    // The first successful launch returns.
                    try {
                        activity.startActivity(intent);
                        AppUtil.logInfo("atualização: abri a liberação (" + intent.getAction() + ")");
                        return;
                    } catch (ActivityNotFoundException | SecurityException ex) {
                        AppUtil.logInfo("atualização: esta TV não tem " + intent.getAction());
                    }
                }
                activity.getApplicationContext().getSharedPreferences("atualizacao", 0).edit().remove("liberando_em").apply();
                // Reached only when no intent started.
                activity.showStatus("Esta TV não abriu a tela de liberar. Procure \"Fontes desconhecidas\" nas configurações da TV.");
                break;
            case 1:
                UpdateManager.checkForUpdate(activity, true, new ActivityRef(activity, 6));
                break;
            default:
                activity.onUpdateChoice(null, true);
                break;
        }
    }
}
