/*
 * Handles the guide rows fetched for one channel. If the request's generation no longer matches
 * DeviceManager.updateCount while the channel is visible, the rows are discarded and the program
 * info is only redrawn. Otherwise the current and next programs go into view.epgCache and onto
 * screen. For reminder requests about the displayed channel, the programs still to come refill the
 * reminder list. Every reply that is not discarded ends with a channel strip refresh.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

// Recebe a guia de um canal e atualiza o cache e a tela da TV ao vivo.
public final class ChannelLoadCallback implements ResultCallback {
  public final unnamed.LiveTvView view;
  public final CategoryFilter item;
  public final int generation;
  public final boolean clearPending;

  public ChannelLoadCallback(unnamed.LiveTvView view, CategoryFilter item, int generation,
                             boolean clearPending) {
    this.view = view;
    this.item = item;
    this.generation = generation;
    this.clearPending = clearPending;
  }

  @Override public final void accept(Object result) {
    List rows = (List) result;
    final unnamed.LiveTvView v = view;
    final CategoryFilter requested = item;

    final int requestGen = generation;
    final boolean forReminder = clearPending;
    DeviceManager devices = DeviceManager.getInstance(v.getContext());
    if (requestGen != devices.updateCount && devices.isVisible(requested)) {
      // Resposta de outra geração: não cacheia, só reexibe o canal se ainda for o atual.
      CategoryFilter cur = view.fullscreen ? view.currentChannel : view.selectedChannel();
      if (view.isAttachedToWindow() && cur != null
          && cur.name.equals(requested.name)) {
        view.showProgramInfo(requested);
      }
      return;
    }
    // Converted to seconds because program start and end are compared in seconds.
    long nowS = view.repo.nowMillis() / 1000L;
    TimeSpan[] current =
        MediaUtils2.findCurrentAndNext(rows, nowS);
    HashMap epgCache = view.epgCache;
    // Past 500 entries the whole map is emptied, not just old entries, before this channel is
    // added.
    if (epgCache.size() > 500) epgCache.clear();

    epgCache.put(requested.name, current);
    CategoryFilter cur = view.fullscreen ? view.currentChannel : view.selectedChannel();
    boolean curMatch = cur != null && cur.name.equals(requested.name);
    if (curMatch) view.showEpg(current);
    if (view.isInfoShown()
        && view.currentChannel != null
        && view.currentChannel.name.equals(requested.name)) {
      view.updateMiniInfo();
    }
    // Esta resposta fecha o pedido pendente desse canal.

    if (forReminder && requested.name.equals(view.lastDetailChannel)) {
      view.lastDetailChannel = null;
    }
    // Lembretes: esta resposta é do canal atual.
    if (forReminder && curMatch) {
      view.pendingReminder = requested;
      ArrayList reminders = view.reminders;
      reminders.clear();
      for (TimeSpan p : (List<TimeSpan>) rows) {
        // Skipping start <= now also drops the program on air, so only programs yet to start are
        // kept, in rows order, up to 48.
        if (p.end <= nowS || p.start <= nowS) continue; // só o futuro
        reminders.add(p);
        if (reminders.size() >= 48) break; // no máximo 48 programas
      }
      // Keeps the selection in range: with 5 reminders and index 7 it becomes 4; with none it
      // becomes 0.
      if (view.reminderIndex >= reminders.size()) {
        view.reminderIndex = Math.max(0, reminders.size() - 1);
      }
      // Sem programa futuro nenhum: sai da aba de lembretes e volta pra lista de canais.
      if (view.viewMode == 2 && reminders.isEmpty()) {
        view.viewMode = 1;
        view.refreshUi();
      } else {
        view.updateReminderList();
      }
    }
    view.updateChannelStrip();
  }
}
