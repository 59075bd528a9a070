/*
 * Runs when this app's own package is replaced. It clears the stored update state, deletes
 * leftover APKs and logs the new version name. It then reopens the home activity if the install
 * started less than ten minutes ago.
 */
package app.nortavo.filmes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.UpdateManager;
import unnamed.Strings;
import unnamed.AppUtil;

public class VersaoNovaReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_MY_PACKAGE_REPLACED.equals(intent.getAction())) return;
        android.content.SharedPreferences prefs = UpdateManager.prefs(context);
        // Read before the keys are cleared below, so the timestamp is kept for the window check. 0
        // means no install was recorded.
        long apkBaixado = prefs.getLong("instalando_em", 0);
        long agora = System.currentTimeMillis();
        // O estado guardado da atualização deixa de valer quando o pacote muda.
        context.getApplicationContext().getSharedPreferences("atualizacao", Context.MODE_PRIVATE)
            .edit().remove("instalando_em").remove("falhou").remove("adiada").remove("adiada_em").apply();
        UpdateManager.deleteDownloads(context, null);
        AppUtil.logInfo("atualização: o app agora é a " + UpdateManager.installedVersionName(context));
        // Reabre o app só se a instalação foi iniciada há menos de 10 minutos.
        if (apkBaixado > 0 && apkBaixado <= agora && agora - apkBaixado < 10 * 60 * 1000) {
            try {
                // NEW_TASK is needed because a receiver context is not an activity. The platform
                // may still refuse a background start, which the catch logs instead of crashing.
                context.startActivity(new Intent(context, InicioActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                AppUtil.logInfo("atualização: abri o app de novo");
            } catch (RuntimeException e) {
                Strings.logException(e, new StringBuilder("atualização: o Android não deixou abrir o app sozinho ("),
                    ")");
            }
        }
    }
}
