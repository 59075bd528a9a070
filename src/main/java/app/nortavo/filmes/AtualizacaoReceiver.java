/*
 * Handles the install result broadcast of an app update. Status -1 (pending user action) launches
 * the confirmation intent the system supplied, 0 logs success, and any other status logs the
 * failure with its message, stores codigo under "falhou", removes "instalando_em" and, unless the
 * user aborted, shows a toast asking to retry.
 */
package app.nortavo.filmes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

import unnamed.AppUtil;
import unnamed.Strings;
import unnamed.UpdateManager;

public class AtualizacaoReceiver extends BroadcastReceiver {
    @Override // android.content.BroadcastReceiver
    public final void onReceive(Context context, Intent intent) {
        if ("app.nortavo.filmes.ATUALIZACAO_RESULTADO".equals(intent.getAction())) {
            // Defaults to 1 so a missing status falls into the failure path rather than success or
            // confirmation.
            int status = intent.getIntExtra("android.content.pm.extra.STATUS", 1);
            int codigo = intent.getIntExtra("codigo", 0);
            if (status == -1) {
                Object obj = intent.getParcelableExtra("android.intent.extra.INTENT");
                Intent conf = (Intent) obj;
                if (conf == null) {
                    AppUtil.logInfo("atualização: o Android pediu o OK sem a tela");
                    return;
                }
                // FLAG_ACTIVITY_NEW_TASK, needed because a receiver's context is not an activity.
                conf.addFlags(268435456);
                try {
                    context.startActivity(conf);
                    AppUtil.logInfo("atualização: o Android está pedindo o OK");
                    return;
                } catch (RuntimeException error) {
                    Strings.logException(error, new StringBuilder("atualização: não abri o OK do Android ("), ")");
                    return;
                }
            }
            if (status == 0) {
                AppUtil.logInfo("atualização: instalada");
                return;
            }
            String msg = intent.getStringExtra("android.content.pm.extra.STATUS_MESSAGE");
            AppUtil.logInfo("atualização: não instalou (situação " + status + ((msg != null) ? ": ".concat(msg) : "") + ")");
            SharedPreferences.Editor editor = UpdateManager.prefs(context).edit();
            editor.putInt("falhou", codigo).remove("instalando_em").apply();
            // Status 3 means the user aborted, so no toast is shown for it.
            if (status != 3) {
                Toast.makeText(context, "A atualização não foi instalada. Aperte \"Atualizar agora\" para tentar de novo.", 1).show();
            }
        }
    }
}
