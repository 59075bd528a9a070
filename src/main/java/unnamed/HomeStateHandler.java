/*
 * Applies a new AccessState to the InicioActivity home screen and stores it. An inactive state
 * shows the locked screen. Otherwise it decides between the input window and a status message,
 * then starts loading the catalog. It also closes views that a changed plan no longer covers. All
 * the work runs through the host's fields and View objects, so it belongs on the thread that owns
 * those views.
 */
package unnamed;

import android.os.SystemClock;
import android.view.View;

import app.nortavo.filmes.InicioActivity;

// aplica à tela inicial uma nova situação de acesso: painel de entrada, mensagem de status e troca de pacote
public final class HomeStateHandler {
    public final InicioActivity activity;                // activity dona da tela inicial

    public HomeStateHandler(InicioActivity activity) {
        this.activity = activity;
    }

    public void handleState(AccessState state) {
        InicioActivity host = this.activity;
        // A destroyed activity, or a navigator that is not ready, drops the state without storing
        // it.
        if (host.isDestroyed() || !host.navigator.isReady()) return;
        AccessState before = host.accessState;                              // situação anterior para comparar a mudança de pacote
        host.accessState = state;
        // busy2 is read and then cleared, so only the first state after it was set can take the
        // afterCheck path.
        boolean afterCheck = host.busy2;
        host.busy2 = false;                               // vale só para a primeira situação depois da conferência
        // An inactive state stops here: no catalog load and no plan-change handling happen for it.
        if (state.isInactive()) {
            host.lockContent();
            return;
        }
        host.checkAccessChange();
        String status = null;
        // A status message is built only while an overlay is open. It is kept as pendingTitle,
        // with the current uptime, only when the new state is actionable.
        if (host.activeOverlay != null) status = NavigationState.buildStatusMessage(before, state, true);
        if (status != null && NavigationState.isActionable(state, host.repository.hasPaidAccess(),
                !host.repository.getActiveIds().isEmpty(), host.hadPlaylist())) {
            host.pendingTitle = status; host.lastClickTime = SystemClock.uptimeMillis();
        }
        // The three branches are exclusive. A confirmed check opens the input window; if the
        // previous state was inactive, the overlay is settled by the new status; otherwise an open
        // overlay shows a message or the input window.
        if (afterCheck && host.isAccessHandled(true)) host.showInputWindow(false, false);
        else if (host.activeOverlay != null && before.isInactive()) { // a situação anterior não dava acesso
            boolean actionableNow = NavigationState.isActionable(state, host.repository.hasPaidAccess(),
                    !host.repository.getActiveIds().isEmpty(), host.hadPlaylist());
            String message = NavigationState.buildStatusMessage(before, state, !actionableNow);
            // Statuses 2 and 3 always open the input window. Other statuses open it when
            // actionable, else show the message in the panel, else close the PIN form.
            switch (state.status) {
                case 2 -> host.showInputWindow(false, false);
                case 3 -> host.showInputWindow(false, false);
                default -> {
                    if (actionableNow) host.showInputWindow(false, false);
                    else if (message != null) host.openInputFromPanel(message);
                    else host.closeAccountForm();
                }
            }
            AppUtil.logInfo("entrada: liberado pela situação ("
                    + Strings.accessStatusName(state.status) + ")");
        }
        else if (host.activeOverlay != null) {
            boolean actionableNow = NavigationState.isActionable(state, host.repository.hasPaidAccess(),
                    !host.repository.getActiveIds().isEmpty(), host.hadPlaylist());
            // While the overlay is loading, no message is built, so the input window is shown
            // instead.
            String message = host.activeOverlay.loading ? null
                    : NavigationState.buildStatusMessage(before, state, !actionableNow);
            if (message != null) host.openInputFromPanel(message);
            else host.showInputWindow(false, false);
        }
        host.startCatalogLoad();
        // Views are closed only when the plan strings differ; before.plan must be non-null for
        // this call.
        if (!before.plan.equals(state.plan)) {             // o pacote mudou: fecha o que não pertence ao novo
            host.contentPanel.refreshContent();
            // These checks read host.accessState, which already holds the new state.
            if (!host.accessState.isNotLivePlan()) {
                if (host.activeRequest != null) host.removeSeriesView();
                if (host.dialogHelper != null) host.removeTitleView();
                host.removeBannerView();
                if (host.extraView != null) {host.removeFiltersView();host.showUpdatePanel();}
                if (host.homeView.getVisibility() == View.VISIBLE) host.showUpdatePanel();
            }
            if (!host.accessState.isNotSeriesPlan() && host.catalogView != null) host.removeDetailView();
            if (host.dialogs != null && !host.accessState.isNotSeriesPlan()) {
                // The current callback is read before removeOverlayPanel runs, and then handed to
                // showPanel.
                PlayerCallback playing = host.dialogs.currentCallback();
                host.removeOverlayPanel();
                host.showPanel(playing);
            }
            Strings.logAppendedTwo(new StringBuilder("pacote: agora '"), host.accessState.plan, "' — o que saiu dele foi fechado");
            if (host.animating) host.refreshLayout();
        }
        if (host.animating) host.checkEmptyEntry();
        // Settings section 0 is reopened only when focusIndex is 0 and the grid lacks focus. The
        // stats refresh whenever the overlay frame is visible.
        if (host.overlayFrame != null && host.overlayFrame.getVisibility() == View.VISIBLE) {
            if (host.gridLayout != null && host.focusIndex == 0 && !host.gridLayout.hasFocus()) {
                host.showSettingsSection(0);
            }
            host.refreshSettingsValues();
        }
    }
}
