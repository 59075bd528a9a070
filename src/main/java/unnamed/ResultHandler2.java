/*
 * Handles an asynchronous reply in one of three ways, chosen by kind. Kind 0 shows a credit search
 * result list in InicioActivity. Kind 1 takes a credit lookup, fills the count and image of the
 * entry held in extra, and starts a list search. Any other kind merges the reply's sources into a
 * shared QueryState and counts down outstanding replies. The first two kinds act only while the
 * activity's active detail request still holds the same FilterState object as token, so replies for a
 * page the user has left are dropped.
 */
package unnamed;

import android.view.View;

import app.nortavo.filmes.InicioActivity;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ResultHandler2 implements ResultCallback {
	public final int kind;
	public final Object target;
	public final Object token;
	public final Object extra;

	public ResultHandler2(Object target, int kind, Object token, Object extra) {
		this.kind = kind;
		this.target = target;
		this.token = token;
		this.extra = extra;
	}

	@Override
	public final void accept(Object result) {
		switch (this.kind) {
			case 0 -> {
				List list = (List) result;
				InicioActivity activity = (InicioActivity) this.target;
				DetailPageView request = activity.activeRequest;
				if (request != null && request.item == (FilterState) this.token) {
					// A null list means the fetch failed, while an empty list means nothing
					// matched.
					if (list == null) {
						activity.forwardToRemote("Não consegui buscar agora. Tente de novo.");
					} else if (list.isEmpty()) {
						activity.forwardToRemote(
								"Nenhum outro filme ou série com " + ((ProfileData) this.extra).title + " nas suas listas.");
					} else {
						// Tab name, episode index and selected season are read before showList and
						// removeSeriesView run, then written into the activity together with the
						// token as currentPage.
						String tabName = activity.activeRequest.currentTab();
						DetailPageView current = activity.activeRequest;
						int episodeIndex = current.episodeIndex;
						int resumePosition = current.selectedSeason();
						View previous = activity.dialogHelper;
						if (previous != null) {
							previous.setVisibility(View.GONE);
							ArrayDeque queue = activity.pageStack;
							// The hidden view is pushed together with the activity's current list
							// state as a PageSnapshot, which restoreListPage reads back.
							PageSnapshot snapshot = new PageSnapshot();
							snapshot.page = activity.dialogHelper;
							snapshot.title = activity.listPageTitle;
							snapshot.items = activity.listPageItems;
							snapshot.flag = activity.listPageFlag;
							snapshot.selectedTitle = activity.selectedTitle;
							snapshot.selectedTitleId = activity.selectedTitleId;
							snapshot.scroll = activity.listPageScroll;
							snapshot.focus = activity.listPageFocus;
							queue.push(snapshot);

							// Snapshots are pushed at the head, so removeLast drops the oldest
							// ones and removes their views from the container; with a cap of 3, a
							// fourth push removes the first one pushed.
							while (queue.size() > 3) {
								activity.root.removeView(((PageSnapshot) queue.removeLast()).page);
							}

							activity.dialogHelper = null;
						}

						activity.showList(((ProfileData) this.extra).title, list, false);
						activity.removeSeriesView();
						activity.currentPage = (FilterState) this.token;
						activity.lastMessage2 = tabName;
						activity.pendingMode = episodeIndex;
						activity.pendingSlot = resumePosition;
					}
				}
			}
			case 1 -> {
				ProfileData found = (ProfileData) result;
				InicioActivity activity = ((InicioActionHandler) this.target).activity;
				DetailPageView request = activity.activeRequest;
				if (request != null && request.item == (FilterState) this.token) {
					if (found == null) {
						activity.forwardToRemote("Não consegui buscar agora. Tente de novo.");
					} else {
						int count = found.count;
						// A non-positive count means there are no other titles, so no search
						// starts and the user gets a message instead.
						if (count <= 0) {
							activity.forwardToRemote("Não achei os outros títulos de " + ((ProfileData) this.extra).title + ".");
						} else {
							((ProfileData) this.extra).count = count;
							// The entry keeps its own image when it has one; the found image only
							// fills an empty one.
							if (((ProfileData) this.extra).imageUrl.isEmpty()) {
								((ProfileData) this.extra).imageUrl = found.imageUrl;
							}

							InicioActivity.findInLists(activity, (ProfileData) this.extra, (FilterState) this.token);
						}
					}
				}
			}
			default -> {
				QueryState state = (QueryState) this.target;
				if (result != null) {
					// Junta as fontes recebidas às já conhecidas, sem repetir a mesma chave.
					ArrayList incoming = ((QueryState) result).results;
					int size = incoming.size();
					ArrayList merged = state.results;

					outer:
					for (int i = 0; i < size; i++) {
						ChannelSource source = (ChannelSource) incoming.get(i);
						int mergedSize = merged.size();
						for (int j = 0; j < mergedSize; j++) {
							if (((ChannelSource) merged.get(j)).id == source.id) {
								continue outer;
							}
						}
						merged.add(source);
					}

					// Sorting after every reply keeps the merged list ordered even before the last
					// reply arrives.
					Collections.sort(merged, new SortComparator(11));
				}

				// token is a shared one-element counter of outstanding replies; every reply,
				// including a null one, decrements it, and only the reply that brings it to zero
				// passes the state to the handler in extra. Example: with a count of 3, the third
				// reply calls accept.
				if (--((int[]) this.token)[0] == 0) {
					((PlaybackResultHandler) this.extra).accept(state);
				}
			}
		}

	}
}
