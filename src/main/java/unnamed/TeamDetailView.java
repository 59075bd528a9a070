/*
 * Builds a detail page for one club from a cached league table and per-team data supplied by the
 * data source, and rebuilds the whole page on every call to render(). render() asks the data
 * source for the table and the per-team times and finds the club's row. It then appends cards to
 * content in a fixed order; each card registers its own focusable pages and spoken items through
 * addPage and addItem. animatedViews collects the cards in that order for a single entrance
 * animation. While the view is attached, it listens to the data source and uses handler to retry
 * the table fetch and to time out the wait for per-team data; detaching cancels both.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

// Página de detalhes de um time: escudo, nome e liga no alto, botão de
// seguir, situação na tabela, últimos jogos, próximo jogo, campanha, trecho
// da tabela, outras competições e, quando houver, o jogo vindo da playlist.
public final class TeamDetailView extends FocusMenuView {
  /**
   * Set on the first render, so later rebuilds keep their views in place instead of replaying the
   * entrance animation.
   */
  public boolean hasAnimated;
  // a liga em cache e o dado por time de agora.
  public ContentItem table;
  public ParsedConfig liveStatus;
  /**
   * Cleared at the start of every render and filled in page order; a view's index here sets its
   * animation start delay.
   */
  public final ArrayList<View> animatedViews = new ArrayList<>();
  /**
   * Bound to the main looper, so the posted refresh and timeout tasks run on the UI thread that
   * owns these views.
   */
  public final Handler handler = new Handler(Looper.getMainLooper());
  /**
   * Registered in onAttachedToWindow and removed in onDetachedFromWindow; both calls must use this
   * same instance for the removal to match.
   */
  public final LayoutHolder updateListener = new LayoutHolder(this, 1);
  /** Set once the page leaves the window; late posts and images are then dropped. */
  public boolean released;
  /**
   * Posted only by scheduleRefresh2 and removed on detach.
   */
  public final DispatchTask refreshRunnable = new DispatchTask(this, 0);
  // disparado 20s depois se os dados por time ainda não chegaram.
  public final DispatchTask timeoutRunnable = new DispatchTask(this, 1);
  /**
   * Supplies the league table, the per-team data, the current clock and the retry delays; every
   * request to it is keyed by teamKey.
   */
  public final DeviceManager dataSource;
  /**
   * When non-null, channel names and the route buttons in the game card come from here instead of
   * from the game itself.
   */
  public final Section routes;
  // jogo do clube vindo da playlist, se houver.
  public final Game match;
  // tabela vira um botão que abre a página completa da liga.
  public final boolean compact;
  /**
   * Passed to the match title and route descriptions, and also required before the streak, recent
   * results and home/away records are shown.
   */
  public final boolean showExtra;
  public final ProgressListener callback;
  /**
   * Key used for every data source request, for the league name in the header and for choosing the
   * article in the full-table button.
   */
  public final String teamKey;
  public final String teamName;
  // escudo usado quando o clube não está na tabela em cache.
  public final String badgeUrl;
  // chave preferida para localizar o time na tabela.
  public final String searchKey;

  /**
   * render() runs last, so every field must be assigned before it. A null badgeUrl becomes an
   * empty string, so later isEmpty checks and loadImageInto never receive null from this field.
   */
  public TeamDetailView(Context context, CatalogManager catalog, PlayerEventListener playerViewListener, DeviceManager dataSource, String teamKey, String teamName, String badgeUrl, Section routes, Game match, boolean compact, boolean showExtra, ProgressListener callback, String searchKey) {
    super(context, catalog, playerViewListener);
    this.dataSource = dataSource;
    this.routes = routes;
    this.match = match;
    this.compact = compact;
    this.showExtra = showExtra;
    this.callback = callback;
    this.teamKey = teamKey;
    this.teamName = teamName;
    this.badgeUrl = badgeUrl == null ? "" : badgeUrl;
    this.searchKey = searchKey;
    render();
  }

  // escudo de um time da liga pela chave, se ele estiver lá.
  public static String findLogoUrl(ContentItem table, String key) {
    if (table != null) {
      for (Object group : table.items) {
        for (Object row : ((NamedGroup) group).items) {
          Match team = (Match) row;
          if (team.id.equals(key)) return team.badge;
        }
      }
    }
    return "";
  }

  // usa a imagem em cache ou a carrega de forma assíncrona.
  public final void loadImageInto(ImageView view, String url, int size) {
    // An empty URL leaves the view untouched; every view passed in here is newly created, so it
    // simply stays blank.
    if (url == null || url.isEmpty()) return;
    // The cache is keyed by both size and URL, so the same badge at two sizes is looked up
    // separately; the image is always requested as a square.
    Bitmap bitmap = theme.getCached(size, url);
    if (bitmap != null) {
      view.setImageBitmap(bitmap);
      return;
    }
    // Cache miss: the load runs asynchronously, and the adapter receives the target view so the
    // result can be set on it later.
    theme.load(url, size, size, new CallbackAdapter2(26, this, view), null);
  }

  // cartão do jogo da playlist: horário, confronto, competição, onde passa
  // e um botão por rota de transmissão.
  public final void addGameSection() {
    // Without a game from the playlist, nothing is added, and the page ends after the other
    // competitions.
    final Game game = match;
    if (game == null) return;
    final LinearLayout gameLayout = new LinearLayout(getContext());
    gameLayout.setOrientation(LinearLayout.VERTICAL);
    // Computed once and reused both in the headline and in the spoken summary, so the two always
    // agree.
    String time = DateParser.formatGameTime(game, dataSource.nowMillis());
    // Only the statuses LIVE and HT get the highlight colour for the time line; every other status
    // uses the muted one.
    TextView head = createTextView(config.isTv() ? 15F : 14F, "LIVE".equals(game.status) || "HT".equals(game.status) ? 0xFF4CD08A : 0xFFB4B8C0, true);
    head.setText(time);
    gameLayout.addView(head);
    TextView title = createTextView(config.isTv() ? 22F : 19F, 0xFFEEF2F6, true);
    title.setText(AppUtil.formatMatchTitle(game, showExtra));
    title.setPadding(0, dpToPx(4), 0, 0);
    gameLayout.addView(title);
    // competição + estágio em linha própria.
    String meta = PlaylistUtils2.stripUefaPrefix(game.competition) + (game.stage.isEmpty() ? "" : " · " + game.stage);
    // The trim check drops the line when both parts are blank.
    if (!meta.trim().isEmpty()) {
      TextView comp = createTextView(config.isTv() ? 15F : 14F, 0xFFB4B8C0, false);
      comp.setText(meta);
      comp.setPadding(0, dpToPx(4), 0, 0);
      gameLayout.addView(comp);
    }
    // nomes de canal sem repetição, das rotas ou, sem elas, do próprio jogo.
    String channels;
    LinearLayout linkRow = null;
    // Route titles come first, then the alternative names, so the channel order follows the route
    // order; a name is added only if the list does not already hold it exactly.
    if (routes != null) {
      ArrayList<String> channelNames = new ArrayList<>();
      for (Object route : routes.channels) {
        String channel = PlaylistUtils2.channelDisplayName(((MediaCollection) route).title);
        if (!channelNames.contains(channel)) channelNames.add(channel);
      }
      for (Object route : routes.names) {
        String channel = PlaylistUtils2.channelDisplayName((String) route);
        if (!channelNames.contains(channel)) channelNames.add(channel);
      }
      StringBuilder names = new StringBuilder();
      for (String channel : channelNames) {
        if (names.length() > 0) names.append(" · ");
        names.append(channel);
      }
      channels = names.toString();
    } else {
      // Without routes, duplicates are found by searching the joined text, so a name that already
      // appears in it as a whole entry is not added again; empty names are skipped.
      StringBuilder names = new StringBuilder();
      for (Object channel : game.channels) {
        String name = PlaylistUtils2.channelDisplayName((String) channel);
        if (!name.isEmpty() && (" · " + names + " · ").indexOf(" · " + name + " · ") < 0) {
          if (names.length() > 0) names.append(" · ");
          names.append(name);
        }
      }
      channels = names.toString();
    }
    // The button row exists only when there is at least one route channel; routes that have only
    // names still fall back to the text line below.
    if (routes != null && !routes.channels.isEmpty()) {
      linkRow = new LinearLayout(getContext());
      linkRow.setClipChildren(false);
      linkRow.setClipToPadding(false);
      linkRow.setPadding(0, dpToPx(12), 0, dpToPx(2));
    }
    // sem botões de rota, os canais aparecem só como texto.
    if (!channels.isEmpty() && linkRow == null) {
      TextView onde = createTextView(config.isTv() ? 16F : 15F, 0xFFF5C46A, false);
      onde.setText("Onde passa: " + channels);
      onde.setPadding(0, dpToPx(8), 0, 0);
      gameLayout.addView(onde);
    }
    // resumo falado do jogo.
    String summary = time + ". " + AppUtil.formatMatchTitle(game, showExtra).replace(" × ", " a ") + (channels.isEmpty() ? "" : ". Onde passa: " + channels);
    boolean hasRouteButtons = linkRow != null;
    if (hasRouteButtons) gameLayout.addView(linkRow);
    // In button mode the plain channel line is hidden, so the alternative names appear here
    // instead; this list is not deduplicated.
    if (linkRow != null && !routes.names.isEmpty()) {
      StringBuilder altAudio = new StringBuilder();
      for (Object route : routes.names) {
        if (altAudio.length() > 0) altAudio.append(" · ");
        altAudio.append(PlaylistUtils2.channelDisplayName((String) route));
      }
      TextView altLine = createTextView(config.isTv() ? 15F : 14F, 0xFF8F949C, false);
      altLine.setText("Também passa: " + altAudio);
      altLine.setPadding(0, dpToPx(10), 0, 0);
      gameLayout.addView(altLine);
    }
    // Null speech keeps addSection from registering a page, so the page is registered here with
    // the "jogo" label instead.
    LinearLayout section = addSection("jogo", "O jogo", 0xFF4CD08A, gameLayout, null);
    SlotHolder card = addPage(section, null);
    card.label = "jogo";
    if (!hasRouteButtons) {
      // With no buttons, the whole card is one read-only item that speaks the summary. Otherwise
      // there is one actionable item per route channel, in route order.
      addItem(card, section, 3, "O jogo. " + summary, null);
    } else for (int i = 0; i < routes.channels.size(); i++) {
      // The task is built with the route index, so each button acts on its own route.
      final int start = i;
      View button = createLabel(PlaylistUtils2.channelLabel((MediaCollection) routes.channels.get(i)));
      button.setBackground(roundedBackground(0x1FFFFFFF, dpToPx(22)));
      LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(-2, -2);
      if (i > 0) p.leftMargin = dpToPx(10);
      linkRow.addView(button, p);
      // Only the first button carries the game summary, so landing on the card announces the game
      // once; later buttons describe only their own route.
      String spoken = (i == 0 ? "O jogo. " + summary + ". " : "") + PlaylistUtils2.describeMatch(routes, i, showExtra, dataSource.nowMillis());
      addItem(card, button, 0, spoken, new DeferredTask(this, start, 1));
    }
  }

  // linha da tabela: zona, posição, escudo, nome, pontos, jogos e saldo;
  // null monta o cabeçalho.
  public final LinearLayout buildStandingRow(Match team, boolean home) {
    // A null team builds the header row: no top padding, an empty position, no logo, "Time" as the
    // name and the column titles P, J and SG.
    LinearLayout row = new LinearLayout(getContext());
    row.setGravity(Gravity.CENTER_VERTICAL);
    row.setPadding(dpToPx(8), dpToPx(team == null ? 0 : 6), dpToPx(10), dpToPx(6));
    // Used for the club's own row: it gets a highlighted background, and its position and name are
    // bold.
    if (home) row.setBackground(roundedBackground(0x29FFFFFF, dpToPx(10)));
    float size = config.isTv() ? 17F : 15F;
    View accent = new View(getContext());
    // The accent bar is always added at a fixed size so the columns line up across rows; only rows
    // with a zone get a colour.
    if (team != null && !team.zone.isEmpty()) {
      accent.setBackground(roundedBackground(TeamNameUtils.colorForCompetition(team.zone), dpToPx(2)));
    }
    LinearLayout.LayoutParams accentLp = new LinearLayout.LayoutParams(dpToPx(4), dpToPx(22));
    accentLp.rightMargin = dpToPx(10);
    row.addView(accent, accentLp);
    TextView position = createTextView(size, team == null ? 0xFFB4B8C0 : 0xFFEEF2F6, home);
    position.setText(team == null ? "" : team.position + "º");
    position.setGravity(Gravity.END);
    row.addView(position, new LinearLayout.LayoutParams(dpToPx(34), -2));
    int logoSize = dpToPx(26);
    ImageView logo = new ImageView(getContext());
    logo.setScaleType(ImageView.ScaleType.FIT_CENTER);
    if (team != null) loadImageInto(logo, team.badge, logoSize);
    LinearLayout.LayoutParams logoLp = new LinearLayout.LayoutParams(logoSize, logoSize);
    logoLp.leftMargin = dpToPx(12);
    logoLp.rightMargin = dpToPx(10);
    row.addView(logo, logoLp);
    TextView name = createTextView(size, team == null ? 0xFFB4B8C0 : home ? 0xFFEEF2F6 : 0xE6FFFFFF, home);
    name.setText(team == null ? "Time" : team.name);
    name.setSingleLine(true);
    name.setEllipsize(TextUtils.TruncateAt.END);
    row.addView(name, new LinearLayout.LayoutParams(0, -2, 1F));
    // Goal difference: a positive value gets a plus sign (3 becomes "+3"), while zero and negative
    // values print as they are ("0", "-2").
    String[] values = team == null ? new String[]{"P", "J", "SG"} : new String[]{String.valueOf(team.points), String.valueOf(team.played), team.goalDiff > 0 ? "+" + team.goalDiff : String.valueOf(team.goalDiff)};
    for (int i = 0; i < values.length; i++) {
      // In data rows, only the first number (points) is bold and uses the brighter colour.
      TextView number = createTextView(size, team == null ? 0xFFB4B8C0 : i == 0 ? 0xFFEEF2F6 : 0xCCFFFFFF, team != null && i == 0);
      number.setText(values[i]);
      number.setGravity(Gravity.CENTER);
      // Fixed column widths keep the header and the data rows aligned; the name takes all the
      // remaining width.
      row.addView(number, new LinearLayout.LayoutParams(dpToPx(config.isTv() ? 52 : 44), -2));
    }
    return row;
  }

  public final void render() {
    // State is captured before the views are cleared and handed back to restoreState only after
    // the page is rebuilt. Reversing this order would save an empty page.
    String[] saved = saveState();
    // Pages and animated views are reset along with the content, so a repeated render does not
    // duplicate cards or focus entries.
    content.removeAllViews();
    pages.clear();
    animatedViews.clear();
    addBackHeader("Jogos", "");

    // The table in the returned action may be null while it is still loading; its retry flags
    // choose the header status text below.
    LoadRequest request = dataSource.requestTable(teamKey);
    table = request.playlist;
    liveStatus = dataSource.getCachedTimes(teamKey);
    // searchKey is used only when it is non-empty and is actually found in the table; otherwise a
    // key derived from teamName is looked up. The location is null when there is no table or the
    // club is not in it.
    CharStreamReader location = table == null ? null : AppUtil.findTeamLocation(table, searchKey != null && !searchKey.isEmpty() && AppUtil.findTeamLocation(table, searchKey) != null ? searchKey : TeamNameUtils.resolveTeamName(table, teamName));

    // cabeçalho do time.
    LinearLayout header = new LinearLayout(getContext());
    header.setGravity(Gravity.CENTER_VERTICAL);
    header.setPadding(horizontalPadding, dpToPx(4), horizontalPadding, dpToPx(8));
    int logoSize = dpToPx(config.isTv() ? 84 : 64);
    ImageView logo = new ImageView(getContext());
    logo.setScaleType(ImageView.ScaleType.FIT_CENTER);
    // escudo da tabela em cache, senão o recebido de quem abriu a página.
    loadImageInto(logo, location != null && !((Match) location.team).badge.isEmpty() ? ((Match) location.team).badge : badgeUrl, logoSize);
    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(logoSize, logoSize);
    lp.rightMargin = dpToPx(18);
    header.addView(logo, lp);
    LinearLayout texts = new LinearLayout(getContext());
    texts.setOrientation(LinearLayout.VERTICAL);
    TextView title = createTextView(config.isTv() ? 30F : 24F, 0xFFEEF2F6, true);
    // The name from the table wins when the club is found, so the title matches the standings.
    title.setText(location != null ? ((Match) location.team).name : teamName);
    title.setSingleLine(true);
    TvDisplayUtils.enableMarquee(title);
    texts.addView(title);
    TextView league = createTextView(config.isTv() ? 16F : 14F, 0xFFB4B8C0, false);
    // liga + temporada da tabela exibida.
    String leagueLine = CompetitionParser.nameForId(teamKey) + (table != null && !table.label.isEmpty() ? " · Temporada " + table.label : "");
    // Suffix cases: no table with allowRetry set, or with forceRefresh unset, reads as loading; no
    // table otherwise reads as unavailable; a table without the club reads as outside this table.
    if (location == null) leagueLine += table == null ? request.allowRetry || !request.forceRefresh ? " · carregando a tabela…" : " · tabela indisponível agora" : " · fora desta tabela";
    league.setText(leagueLine);
    league.setMaxLines(2);
    TvDisplayUtils.enableMarquee(league);
    league.setPadding(0, dpToPx(4), 0, 0);
    texts.addView(league);
    header.addView(texts, new LinearLayout.LayoutParams(0, -2, 1F));
    // fala do alto: o time e a liga, com a posição quando conhecida.
    String speech = (location != null ? ((Match) location.team).name : teamName) + ". " + leagueLine;
    if (location != null) {
      // selo da posição na cor da zona.
      Match team = (Match) location.team;
      // A club without a zone falls back to a neutral accent for the placement badge.
      int accent = team.zone.isEmpty() ? 0xFFE6E8EC : TeamNameUtils.colorForCompetition(team.zone);
      LinearLayout placement = new LinearLayout(getContext());
      placement.setOrientation(LinearLayout.VERTICAL);
      placement.setGravity(Gravity.CENTER);
      placement.setPadding(dpToPx(18), dpToPx(8), dpToPx(18), dpToPx(10));
      GradientDrawable frame = new GradientDrawable();
      // Each use keeps the accent's RGB and replaces its alpha: 0x33 for the fill, 0xB3 for the
      // stroke and fully opaque for the zone text.
      frame.setColor(0x33000000 | (accent & 0xFFFFFF));
      // At least one pixel, so the stroke stays visible even on low-density screens.
      frame.setStroke(Math.max(1, dpToPx(2)), 0xB3000000 | (accent & 0xFFFFFF));
      frame.setCornerRadius(dpToPx(16));
      placement.setBackground(frame);
      TextView position = createTextView(config.isTv() ? 34F : 28F, 0xFFEEF2F6, true);
      position.setText(team.position + "º");
      position.setGravity(Gravity.CENTER);
      placement.addView(position);
      // The club's group inside the league table, found by location.length; groups can be unnamed.
      String competition = ((NamedGroup) ((ContentItem) location.reader).items.get(location.length)).name;
      TextView zone = createTextView(config.isTv() ? 13F : 12F, 0xFF000000 | (accent & 0xFFFFFF), true);
      // Fallback chain: the zone, otherwise the group name, otherwise the row count. For example,
      // 20 rows with no zone and an unnamed group show "de 20".
      zone.setText(!team.zone.isEmpty() ? team.zone : competition.isEmpty() ? "de " + location.getGroups().size() : competition);
      zone.setSingleLine(true);
      zone.setGravity(Gravity.CENTER);
      // Caps the badge width at a share of maxTextWidth: 28% in landscape, 20% otherwise; longer
      // text scrolls as a marquee.
      zone.setMaxWidth(Math.round(maxTextWidth * (config.landscape ? 0.28F : 0.20F)));
      TvDisplayUtils.enableMarquee(zone);
      placement.addView(zone);
      LinearLayout.LayoutParams placementLp = new LinearLayout.LayoutParams(-2, -2);
      placementLp.leftMargin = dpToPx(14);
      header.addView(placement, placementLp);
      String compSpeech = ((NamedGroup) ((ContentItem) location.reader).items.get(location.length)).name;
      // For example, 3rd place in "Grupo A" in zone Z with 40 points adds ". 3º no Grupo A, zona
      // Z, 40 pontos".
      speech += ". " + team.position + "º" + (compSpeech.isEmpty() ? " de " + location.getGroups().size() : " no " + compSpeech) + (team.zone.isEmpty() ? "" : ", zona " + team.zone) + ", " + team.points + " pontos";
    }
    content.addView(header, new LinearLayout.LayoutParams(-1, -2));
    // The header becomes the "alto" page and one spoken item, and it is the first view to animate.
    SlotHolder headerPage = addPage(header, null);
    headerPage.label = "alto";
    addItem(headerPage, header, 3, speech, null);
    animatedViews.add(header);

    // seguir o time: nome recebido, nome na tabela e nome curto da tabela,
    // normalizados e sem repetição.
    ArrayList<String> teamKeys = new ArrayList<>();
    // Normalized variants are gathered so that following under any of the club's names is
    // recognised.
    String canonical = PlaylistUtils2.normalizeTeam(teamName);
    if (!canonical.isEmpty()) teamKeys.add(canonical);
    String displayed = location == null ? "" : PlaylistUtils2.normalizeTeam(((Match) location.team).name);
    if (!displayed.isEmpty() && !teamKeys.contains(displayed)) teamKeys.add(displayed);
    String alias = location != null ? PlaylistUtils2.normalizeTeam(((Match) location.team).name) : "";
    if (!alias.isEmpty() && !teamKeys.contains(alias)) teamKeys.add(alias);
    boolean following = false;
    if (!teamKeys.isEmpty()) {
      // The followed set is read under the callbacks lock, held only for the membership check.
      synchronized (callbacks) {
        HashSet<String> configured = callbacks.getFollowedTeams();
        // One match among the name variants is enough to count the club as followed.
        for (String key : teamKeys)
          if (configured.contains(key)) {
            following = true;
            break;
          }
      }
      // The follow row appears only when at least one non-empty name variant exists.
      View follow = createLabel(following ? "★  Seguindo" : "☆  Seguir este time");
      follow.setBackground(roundedBackground(following ? 0x40E8B53A : 0x1FFFFFFF, dpToPx(22)));
      LinearLayout row = new LinearLayout(getContext());
      row.setPadding(horizontalPadding, 0, horizontalPadding, dpToPx(10));
      row.addView(follow, new LinearLayout.LayoutParams(-2, -2));
      content.addView(row, new LinearLayout.LayoutParams(-1, -2));
      SlotHolder followItem = addPage(row, null);
      followItem.label = "seguir";
      // The toggle action receives the full list of name variants, not just one key.
      addItem(followItem, follow, 0, following ? "Seguindo este time. OK para deixar de seguir" : "Seguir este time: os jogos dele aparecem primeiro", new DelayedMessage(2, this, teamKeys));
      animatedViews.add(row);
    }

    // Every card from here to the other competitions needs the club's row, so none of them appears
    // when the club is not located.
    if (location != null) {
      ParsedConfig times = dataSource.getCachedTimes(teamKey);
      // Any pending timeout is removed before a new one may be posted, so repeated renders never
      // stack timeouts. A new timeout is armed only while the per-team data is missing or not
      // enabled.
      handler.removeCallbacks(timeoutRunnable);
      if (times == null || !times.enabled)
        handler.postDelayed(timeoutRunnable, 20000L);
      Match team = (Match) location.team;
      // Per-team data is looked up by the club's key in the table; it is null when no data exists
      // for it.
      ChannelRecord stats = times == null ? null : (ChannelRecord) times.values.get(team.id);
      // Gates the streak, the recent results and the home/away records. The next game and the
      // other competitions need only stats.
      boolean finishedKnown = showExtra && stats != null;
      TimeZone br = TimeZone.getDefault();
      // The offset in the device's default zone at the current time is computed once and reused
      // for every date on the page.
      int brOffset = BrazilTime.getOffsetFor(dataSource.nowMillis(), br);

      // com um campeão conhecido a temporada acabou e o cartão vira retrospecto.
      Match champion = TeamNameUtils.findTopSeed((ContentItem) location.reader, times, dataSource.nowMillis());
      String championKey = champion == null ? "" : champion.id;
      boolean seasonOver = !championKey.isEmpty();
      ArrayList<Highlight> body = new ArrayList<>();
      if (seasonOver) {
        String zone = team.zone.isEmpty() ? "" : " · " + team.zone;
        if (championKey.equals(team.id))
          body.add(new Highlight("Campeão da temporada", 0xFFF7D79A));
        else
          body.add(new Highlight("Temporada encerrada · terminou em " + team.position + "º" + zone, 0xFFB8C4D6));
      } else {
        List<Match> rows = location.getGroups();
        // A comparison needs at least two rows; with fewer, only the streak can fill the situation
        // card.
        if (rows.size() >= 2) {
          String teamZone = team.zone;
          // Zero-based index into rows, so 0 is the leader.
          int me = location.position;
          if (me == 0) {
            // For example, with 50 points against the second's 46, the line reads "Líder, 4 ... à
            // frente do 2º". A negative gap adds nothing.
            int toSecond = team.points - rows.get(1).points;
            if (toSecond >= 0) body.add(new Highlight(toSecond > 0 ? "Líder, " + AppUtil.formatPointsCount(toSecond) + " à frente do 2º" : "Líder, empatado em pontos com o 2º", 0xFFF7D79A));
          } else {
            Match leader = rows.get(0);
            // For example, a leader with 52 points against the club's 47 gives a gap of 5; a
            // negative gap adds nothing.
            int toLeader = leader.points - team.points;
            if (toLeader >= 0) body.add(new Highlight((toLeader > 0 ? "A " + AppUtil.formatPointsCount(toLeader) + " do líder (" : "Empatado em pontos com o líder (") + leader.name + ")", 0xFFF7D79A));
          }
          // Decides between showing the distance to leave the bottom zone and the distances to the
          // zones above and below.
          boolean bottom = AppUtil.isRelegationStage(teamZone);
          // fora da zona baixa: distância até a zona mais próxima acima.
          if (!bottom) for (int i = me - 1; i >= 0; i--) {
            String zone = rows.get(i).zone;
            if (zone.isEmpty() || zone.equals(teamZone) || AppUtil.isRelegationStage(zone)) continue;
            int diff = rows.get(i).points - team.points;
            if (diff >= 0) {
              body.add(new Highlight(diff > 0 ? "A " + AppUtil.formatPointsCount(diff) + " da zona " + AppUtil.describeStage(zone) : "Empatado em pontos com a zona " + AppUtil.describeStage(zone), TeamNameUtils.colorForCompetition(zone)));
            }
            break;
          }
          if (bottom) {
            // sobe até o primeiro time acima que está fora da zona baixa.
            for (; me > 0; me--) if (!AppUtil.isRelegationStage(rows.get(me - 1).zone)) break;
            String text = "Na zona " + AppUtil.describeStage(teamZone);
            if (me > 0) {
              me--;
              int diff = rows.get(me).points - team.points;
              if (diff >= 0) text += diff > 0 ? ", a " + AppUtil.formatPointsCount(diff) + " de sair" : ", empatado em pontos com quem está fora";
            }
            body.add(new Highlight(text, TeamNameUtils.colorForCompetition(teamZone)));
          } else
            for (int i = me + 1; i < rows.size(); i++) {
              String zone = rows.get(i).zone;
              if (!AppUtil.isRelegationStage(zone)) continue;
              int diff = team.points - rows.get(i).points;
              if (diff >= 0 && diff <= 6)
                body.add(new Highlight(diff > 0 ? AppUtil.formatPointsCount(diff) + " acima da zona " + AppUtil.describeStage(zone) : "Empatado em pontos com a zona " + AppUtil.describeStage(zone), TeamNameUtils.colorForCompetition(zone)));
              break;
            }
        }
      }
      // sequência atual: verde para invicto/vitórias, vermelho para as demais.
      ArrayList<Highlight> competitionPhases = new ArrayList<>(body);
      String streak = "";
      if (finishedKnown) {
        // A streak shows only from three games up and only for the four known kinds; any other
        // kind leaves it empty.
        if (stats.group != null && stats.position >= 3)
          switch (stats.group) {
            case "sem_vencer":
              streak = "Sem vencer há " + stats.position + " jogos";
              break;
            case "derrotas":
              streak = stats.position + " derrotas seguidas";
              break;
            case "vitorias":
              streak = stats.position + " vitórias seguidas";
              break;
            case "invicto":
              streak = "Invicto há " + stats.position + " jogos";
              break;
            default:
              break;
          }
      }
      if (!streak.isEmpty()) {
        String kind = stats.group;
        // Unbeaten and winning streaks share one colour; the other two kinds use the other colour.
        competitionPhases.add(new Highlight(streak, !"invicto".equals(kind) && !"vitorias".equals(kind) ? 0xFFFF8A8E : 0xFF6FD69A));
      }
      // The situation card is omitted when there is neither a position line nor a streak.
      if (!competitionPhases.isEmpty()) {
        LinearLayout situation = new LinearLayout(getContext());
        situation.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < competitionPhases.size(); i++) {
          LinearLayout line = new LinearLayout(getContext());
          line.setGravity(Gravity.CENTER_VERTICAL);
          View dot = new View(getContext());
          GradientDrawable marker = new GradientDrawable();
          marker.setShape(GradientDrawable.OVAL);
          marker.setColor(competitionPhases.get(i).color);
          dot.setBackground(marker);
          LinearLayout.LayoutParams dotLp = new LinearLayout.LayoutParams(dpToPx(10), dpToPx(10));
          dotLp.rightMargin = dpToPx(12);
          line.addView(dot, dotLp);
          TextView text = createTextView(config.isTv() ? 18F : 16F, 0xFFEEF2F6, false);
          text.setText(competitionPhases.get(i).text);
          line.addView(text, new LinearLayout.LayoutParams(0, -2, 1F));
          LinearLayout.LayoutParams lineLp = new LinearLayout.LayoutParams(-1, -2);
          if (i > 0) lineLp.topMargin = dpToPx(10);
          situation.addView(line, lineLp);
        }
        ArrayList<String> spoken = new ArrayList<>();
        for (Highlight status : competitionPhases) spoken.add(status.text);
        addSection("situacao", "Situação", 0xFFF7D79A, situation, TextUtils.join(". ", spoken));
      }

      // últimos jogos: placar + adversário (escudo, nome, casa/fora e data).
      if (finishedKnown && !stats.aliases.isEmpty()) {
        ContentItem leagueTable = (ContentItem) location.reader;
        LinearLayout last = new LinearLayout(getContext());
        last.setOrientation(LinearLayout.VERTICAL);
        LinearLayout dotsRow = new LinearLayout(getContext());
        dotsRow.setGravity(Gravity.CENTER_VERTICAL);
        int markerSize = dpToPx(config.isTv() ? 34 : 30);
        // Markers keep the order of recentResults; the hint beside them states that this order
        // runs from newest to oldest.
        for (Object item : stats.aliases) {
          MatchData recentMatch = (MatchData) item;
          TextView marker = createTextView(config.isTv() ? 15F : 14F, 0xFF14161A, true);
          marker.setText(recentMatch.result);
          marker.setGravity(Gravity.CENTER);
          GradientDrawable background = new GradientDrawable();
          background.setShape(GradientDrawable.OVAL);
          // "V" and "D" each get their own colour; any other result, such as a draw, uses the
          // neutral one.
          background.setColor("V".equals(recentMatch.result) ? 0xFF6FD69A : "D".equals(recentMatch.result) ? 0xFFFF8A8E : 0xFFB8C4D6);
          marker.setBackground(background);
          LinearLayout.LayoutParams markerLp = new LinearLayout.LayoutParams(markerSize, markerSize);
          markerLp.rightMargin = dpToPx(8);
          dotsRow.addView(marker, markerLp);
        }
        TextView latestHint = createTextView(config.isTv() ? 13F : 12F, 0xFFB4B8C0, false);
        latestHint.setText("do mais recente ao mais antigo");
        latestHint.setPadding(dpToPx(6), 0, 0, 0);
        dotsRow.addView(latestHint, new LinearLayout.LayoutParams(0, -2, 1F));
        last.addView(dotsRow);
        float size = config.isTv() ? 16F : 15F;
        for (Object item : stats.aliases) {
          MatchData recentMatch = (MatchData) item;
          LinearLayout line = new LinearLayout(getContext());
          line.setGravity(Gravity.CENTER_VERTICAL);
          line.setPadding(0, dpToPx(10), 0, 0);
          // bolinha colorida marca o resultado.
          View dot = new View(getContext());
          GradientDrawable circle = new GradientDrawable();
          circle.setShape(GradientDrawable.OVAL);
          circle.setColor("V".equals(recentMatch.result) ? 0xFF6FD69A : "D".equals(recentMatch.result) ? 0xFFFF8A8E : 0xFFB8C4D6);
          dot.setBackground(circle);
          LinearLayout.LayoutParams dotLp = new LinearLayout.LayoutParams(dpToPx(10), dpToPx(10));
          dotLp.rightMargin = dpToPx(10);
          line.addView(dot, dotLp);
          TextView score = createTextView(size, 0xFFEEF2F6, true);
          score.setText(AppUtil.formatResult(recentMatch));
          score.setSingleLine(true);
          LinearLayout.LayoutParams sc = new LinearLayout.LayoutParams(-2, -2);
          sc.rightMargin = dpToPx(12);
          line.addView(score, sc);
          // adversário: escudo + nome.
          ImageView opponentLogo = new ImageView(getContext());
          opponentLogo.setScaleType(ImageView.ScaleType.FIT_CENTER);
          // The opponent's badge comes only from this league's table, so an opponent from
          // elsewhere shows no image.
          String opponentUrl = findLogoUrl(leagueTable, recentMatch.opponentKey);
          loadImageInto(opponentLogo, opponentUrl, dpToPx(24));
          LinearLayout.LayoutParams lo = new LinearLayout.LayoutParams(dpToPx(24), dpToPx(24));
          lo.rightMargin = dpToPx(8);
          line.addView(opponentLogo, lo);
          TextView opponent = createTextView(size, 0xE6FFFFFF, false);
          opponent.setText(recentMatch.opponentName);
          opponent.setSingleLine(true);
          opponent.setEllipsize(TextUtils.TruncateAt.END);
          line.addView(opponent, new LinearLayout.LayoutParams(0, -2, 1F));
          // casa/fora + data.
          TextView meta = createTextView(config.isTv() ? 14F : 13F, 0xFFB4B8C0, false);
          meta.setText(AppUtil.homeOrAwayLabel(recentMatch) + " · " + BrazilTime.formatWeekdayDate(brOffset, recentMatch.date));
          meta.setSingleLine(true);
          LinearLayout.LayoutParams mt = new LinearLayout.LayoutParams(-2, -2);
          mt.leftMargin = dpToPx(10);
          line.addView(meta, mt);
          last.addView(line, new LinearLayout.LayoutParams(-1, -2));
        }
        ArrayList<String> spoken = new ArrayList<>();
        for (Object item : stats.aliases) {
          MatchData recentMatch = (MatchData) item;
          // Each spoken entry gives the result word, the score with " a ", the opponent and home
          // or away; the date is not spoken.
          spoken.add(("V".equals(recentMatch.result) ? "Vitória" : "D".equals(recentMatch.result) ? "Derrota" : "Empate") + ", " + AppUtil.formatResult(recentMatch).replace(" × ", " a ") + ", contra " + recentMatch.opponentName + ", " + AppUtil.homeOrAwayLabel(recentMatch));
        }
        addSection("ultimos", "Últimos jogos", 0xFFB8C4D6, last, TextUtils.join(". ", spoken));
      }

      // próximo jogo: data, adversário, casa/fora e local.
      if (stats != null && stats.secondaryUrl != null) {
        ContentItem leagueTable = (ContentItem) location.reader;
        LinearLayout nextCard = new LinearLayout(getContext());
        nextCard.setOrientation(LinearLayout.VERTICAL);
        TextView date = createTextView(config.isTv() ? 16F : 15F, 0xFFF5C46A, true);
        date.setText(AppUtil.formatKickoff(stats.secondaryUrl, dataSource.nowMillis(), brOffset));
        nextCard.addView(date);
        LinearLayout line = new LinearLayout(getContext());
        line.setGravity(Gravity.CENTER_VERTICAL);
        line.setPadding(0, dpToPx(8), 0, 0);
        ImageView opponentLogo = new ImageView(getContext());
        opponentLogo.setScaleType(ImageView.ScaleType.FIT_CENTER);
        String opponentUrl = findLogoUrl(leagueTable, stats.secondaryUrl.opponentKey);
        loadImageInto(opponentLogo, opponentUrl, dpToPx(32));
        LinearLayout.LayoutParams lo = new LinearLayout.LayoutParams(dpToPx(32), dpToPx(32));
        lo.rightMargin = dpToPx(10);
        line.addView(opponentLogo, lo);
        TextView opponent = createTextView(config.isTv() ? 20F : 18F, 0xFFEEF2F6, true);
        opponent.setText(stats.secondaryUrl.opponentName);
        opponent.setSingleLine(true);
        TvDisplayUtils.enableMarquee(opponent);
        line.addView(opponent, new LinearLayout.LayoutParams(0, -2, 1F));
        TextView place = createTextView(config.isTv() ? 15F : 14F, 0xFFB4B8C0, false);
        place.setText(AppUtil.homeOrAwayLabel(stats.secondaryUrl));
        LinearLayout.LayoutParams pl = new LinearLayout.LayoutParams(-2, -2);
        pl.leftMargin = dpToPx(10);
        line.addView(place, pl);
        nextCard.addView(line);
        // The venue line appears only when a venue is known; the spoken text follows the same
        // rule.
        if (!stats.secondaryUrl.venue.isEmpty()) {
          TextView venue = createTextView(config.isTv() ? 15F : 14F, 0xFFB4B8C0, false);
          venue.setText(stats.secondaryUrl.venue);
          venue.setPadding(0, dpToPx(6), 0, 0);
          nextCard.addView(venue);
        }
        MatchData next = stats.secondaryUrl;
        addSection("proximo", "Próximo jogo", 0xFFF5C46A, nextCard, AppUtil.formatKickoff(next, dataSource.nowMillis(), brOffset) + ", contra " + next.opponentName + ", " + AppUtil.homeOrAwayLabel(next) + (next.venue.isEmpty() ? "" : ", " + next.venue));
      }

      // campanha na temporada, com os números da linha da tabela.
      ArrayList<StatEntry> stat = AppUtil.buildStats(team);
      // includeCompetition is true when the table has several groups or the club's group is named,
      // which makes the home/away labels say they cover all phases.
      LinearLayout figures = buildStatCards(stat, finishedKnown ? stats : null, brOffset, ((ContentItem) location.reader).items.size() > 1 || !((NamedGroup) ((ContentItem) location.reader).items.get(location.length)).name.isEmpty());
      StringBuilder campaignSpeech = new StringBuilder();
      ArrayList<String> parts = new ArrayList<>();
      for (StatEntry card : stat) parts.add(card.label + ": " + card.value);
      campaignSpeech.append(TextUtils.join(". ", parts));
      // Home and away are spoken only when finished data exists, matching buildStatCards, which
      // receives the stats only in that case.
      if (finishedKnown) campaignSpeech.append(". Em casa: ").append(AppUtil.formatRecord(stats.rangeStarts)).append(". Fora: ").append(AppUtil.formatRecord(stats.rangeEnds));
      addSection("numeros", "Campanha", 0xFF6FD69A, figures, campaignSpeech.toString());

      // tabela da liga: o time em destaque e os vizinhos diretos.
      buildStandingsTable(location);

      if (stats != null && !stats.tags.isEmpty()) {
        LinearLayout otherCards = buildMediaSummarys(stats);
        ArrayList<String> display = new ArrayList<>();
        for (Object item : stats.tags) {
          MediaSummary competition = (MediaSummary) item;
          display.add(competition.title + ": " + AppUtil.formatPoints(competition));
        }
        addSection("outras", "Outras competições", 0xFF9640EB, otherCards, TextUtils.join(". ", display));
      }
    }

    // The game card is added even when the club is not located, and it is always the last card.
    addGameSection();
    // Runs after every card and page exists, so the saved state can be applied to the complete
    // page.
    restoreState(saved);

    // animação de entrada só na primeira montagem; na TV sem fade e mais curta.
    if (!hasAnimated) {
      // Set before the RTL check, so an RTL first render also turns the animation off for every
      // later rebuild.
      hasAnimated = true;
      if (!rtl) {
        boolean lowPerfTV = config.isTv();
        for (int i = 0; i < animatedViews.size(); i++) {
          View target = animatedViews.get(i);
          if (!lowPerfTV) target.setAlpha(0F);
          target.setTranslationY(dpToPx(18));
          // The stagger grows with the index: on TV 30 ms per view over 200 ms, elsewhere 50 ms
          // per view over 240 ms, so the fifth view (index 4) starts after 120 ms or 200 ms.
          ViewPropertyAnimator anim = target.animate().translationY(0F).setStartDelay((lowPerfTV ? 30L : 50L) * i).setDuration(lowPerfTV ? 200L : 240L);
          if (!lowPerfTV) anim.alpha(1F);
          anim.start();
        }
      }
    }
  }

  // trecho da tabela em torno do time; no modo compacto ganha um botão
  // que abre a tabela completa.
  public final void buildStandingsTable(CharStreamReader location) {
    // Requires a non-null location; render calls it only after checking that.
    LinearLayout card = new LinearLayout(getContext());
    card.setOrientation(LinearLayout.VERTICAL);
    // janela de até cinco linhas em torno da posição do time.
    int list = location.getGroups().size();
    // The window is clamped to the list. With 20 rows: position 0 shows rows 0 to 4, position 10
    // shows rows 8 to 12, position 19 shows rows 15 to 19. With only 3 rows, left is 0 and right
    // is 3.
    int left = Math.max(0, Math.min(location.position - 2, list - 5));
    int right = Math.min(list, left + 5);
    List<Match> rows = location.getGroups();
    // The header row always comes first, followed by the rows in the window, with the club's row
    // highlighted.
    card.addView(buildStandingRow(null, false), new LinearLayout.LayoutParams(-1, -2));
    for (int i = left; i < right; i++)
      card.addView(buildStandingRow(rows.get(i), i == location.position), new LinearLayout.LayoutParams(-1, -2));
    String competition = ((NamedGroup) ((ContentItem) location.reader).items.get(location.length)).name;
    String heading = "Na tabela" + (competition.isEmpty() ? "" : " · " + competition);
    // In full mode the card is one spoken item that reads each visible row; the early return keeps
    // the button out.
    if (!compact) {
      StringBuilder spoken = new StringBuilder(heading);
      for (int i = left; i < right; i++)
        spoken.append(". ").append(rows.get(i).position).append("º ").append(rows.get(i).name).append(", ").append(rows.get(i).points).append(" pontos");
      addSection("tabela", heading, 0xFF4D8FF0, card, spoken.toString());
      return;
    }
    View openTable = createLabel("Tabela completa ›");
    openTable.setBackground(roundedBackground(0x1FFFFFFF, dpToPx(22)));
    LinearLayout.LayoutParams tp = new LinearLayout.LayoutParams(-2, -2);
    tp.topMargin = dpToPx(14);
    card.addView(openTable, tp);
    // Passing null speech stops addSection from registering a page, so the page is added here with
    // the button as its only item.
    SlotHolder item = addPage(addSection("tabela", heading, 0xFF4D8FF0, card, null), null);
    item.label = "tabela";
    // artigo conforme a competição: "da" para Conmebol/UEFA, "do" nas demais.
    String league = CompetitionParser.nameForId(teamKey);
    // For example, a key starting with "uefa." gives "da " plus the league name; an empty league
    // name gives no words at all.
    String leagueWords = league.isEmpty() ? "" : teamKey.startsWith("conmebol.") || teamKey.startsWith("uefa.") ? "da " + league : "do " + league;
    addItem(item, openTable, 0, "Ver a tabela completa " + leagueWords, new DispatchTask(this, 2));
  }

  // outras competições do clube, uma linha cada: zona, nome e colocação.
  public final LinearLayout buildMediaSummarys(ChannelRecord stats) {
    LinearLayout wrap = new LinearLayout(getContext());
    wrap.setOrientation(LinearLayout.VERTICAL);
    // One line per competition, in list order, spaced 10 dp apart after the first.
    for (int i = 0; i < stats.tags.size(); i++) {
      MediaSummary competition = (MediaSummary) stats.tags.get(i);
      LinearLayout line = new LinearLayout(getContext());
      line.setGravity(Gravity.CENTER_VERTICAL);
      View dot = new View(getContext());
      GradientDrawable circle = new GradientDrawable();
      circle.setShape(GradientDrawable.OVAL);
      // Competitions without a zone use the neutral colour for their dot.
      circle.setColor(competition.description.isEmpty() ? 0xFFE6E8EC : TeamNameUtils.colorForCompetition(competition.description));
      dot.setBackground(circle);
      LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dpToPx(10), dpToPx(10));
      lp.rightMargin = dpToPx(12);
      line.addView(dot, lp);
      TextView name = createTextView(config.isTv() ? 17F : 15F, 0xFFEEF2F6, true);
      name.setText(competition.title);
      name.setSingleLine(true);
      name.setEllipsize(TextUtils.TruncateAt.END);
      line.addView(name, new LinearLayout.LayoutParams(0, -2, 1F));
      TextView points = createTextView(config.isTv() ? 15F : 14F, 0xFFB4B8C0, false);
      // colocação + zona.
      points.setText(AppUtil.formatPoints(competition) + (competition.description.isEmpty() ? "" : " · " + competition.description));
      points.setSingleLine(true);
      LinearLayout.LayoutParams pp = new LinearLayout.LayoutParams(-2, -2);
      pp.leftMargin = dpToPx(10);
      line.addView(points, pp);
      LinearLayout.LayoutParams rp = new LinearLayout.LayoutParams(-1, -2);
      if (i > 0) rp.topMargin = dpToPx(10);
      wrap.addView(line, rp);
    }
    return wrap;
  }

  // reagenda a busca da tabela enquanto ela ainda não chegou, no máximo a cada 30s.
  public final void scheduleRefresh2() {
    // Does nothing while pending is set or once the view has left the window, so a detached page
    // stops retrying.
    if (pending || !isAttachedToWindow()) return;
    // Retries only when the data source reports a positive delay and the table is still missing.
    long stalePart = dataSource.getRetryDelay(teamKey, false);
    LoadRequest check = dataSource.requestTable(teamKey);
    if (stalePart > 0L && check.playlist == null) {
      // The delay is capped at 30 seconds: a delay of 45000 ms waits 30000 ms, and a delay of
      // 12000 ms waits 12000 ms.
      long nextRefresh = Math.min(stalePart, 30000L);
      handler.postDelayed(refreshRunnable, nextRefresh);
    }
  }

  // seção em cartão escuro com faixa colorida à esquerda e título; com
  // texto de leitura, a seção inteira vira um item focável.
  public final LinearLayout addSection(String label, String heading, int color, LinearLayout body, String speech) {
    // The card is always appended at the end of content and added to animatedViews, so the order
    // of calls sets both the page order and the animation order.
    LinearLayout card = new LinearLayout(getContext());
    card.setOrientation(LinearLayout.HORIZONTAL);
    card.setBackground(roundedBackground(0xD91B1E24, dpToPx(14)));
    View bar = new View(getContext());
    bar.setBackground(roundedBackground(color, dpToPx(3)));
    // The colour bar fills the card's height, inset 14 dp at the top and bottom.
    ViewGroup.MarginLayoutParams barLp = new LinearLayout.LayoutParams(dpToPx(5), -1);
    barLp.setMargins(dpToPx(10), dpToPx(14), 0, dpToPx(14));
    card.addView(bar, barLp);
    LinearLayout inner = new LinearLayout(getContext());
    inner.setOrientation(LinearLayout.VERTICAL);
    inner.setClipChildren(false);
    inner.setPadding(dpToPx(16), dpToPx(14), dpToPx(20), dpToPx(18));
    TextView title = createTextView(config.isTv() ? 20F : 18F, 0xFFEEF2F6, true);
    title.setText(heading);
    title.setPadding(0, 0, 0, dpToPx(12));
    inner.addView(title);
    inner.addView(body);
    card.addView(inner, new LinearLayout.LayoutParams(0, -2, 1F));
    card.setClipChildren(false);
    ViewGroup.MarginLayoutParams cardLp = new LinearLayout.LayoutParams(-1, -2);
    int top = dpToPx(14);
    int side = horizontalPadding;
    cardLp.setMargins(side, top, side, 0);
    content.addView(card, cardLp);
    // With null speech, no page is registered; callers that need buttons register their own page
    // on the returned card.
    if (speech != null) {
      SlotHolder page = addPage(card, null);
      page.label = label;
      addItem(page, card, 3, heading + ". " + speech, null);
    }
    animatedViews.add(card);
    return card;
  }

  // cartões da campanha em grade (3 por linha em paisagem, 5 nos demais),
  // seguidos de casa/fora e maior vitória quando há dados por time.
  public final LinearLayout buildStatCards(ArrayList<StatEntry> entries, ChannelRecord stats, int brOffset, boolean includeCompetition) {
    LinearLayout wrap = new LinearLayout(getContext());
    wrap.setOrientation(LinearLayout.VERTICAL);
    LinearLayout grid = new LinearLayout(getContext());
    grid.setOrientation(LinearLayout.VERTICAL);
    // The number of cards per row depends only on orientation: 3 in landscape, 5 otherwise.
    int perRow = config.landscape ? 3 : 5;
    // For example, 7 entries in landscape make rows of 3, 3 and 1. Empty views fill the rest of
    // each row so every card keeps an equal share of the width.
    for (int start = 0; start < entries.size(); start += perRow) {
      LinearLayout row = new LinearLayout(getContext());
      for (int col = 0; col < perRow; col++) {
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(0, -1, 1F);
        if (col > 0) p.leftMargin = dpToPx(10);
        View card = null;
        if (start + col < entries.size()) {
          StatEntry entry = entries.get(start + col);
          LinearLayout cardView = new LinearLayout(getContext());
          cardView.setOrientation(LinearLayout.VERTICAL);
          cardView.setPadding(dpToPx(14), dpToPx(10), dpToPx(12), dpToPx(12));
          // fundo e borda na cor do próprio indicador.
          GradientDrawable same = new GradientDrawable();
          // Both fill and stroke keep the entry's RGB and replace its alpha, so every card is
          // tinted in its own colour.
          same.setColor((entry.color & 0xFFFFFF) | 0x1F000000);
          same.setStroke(Math.max(1, dpToPx(1)), (entry.color & 0xFFFFFF) | 0x66000000);
          same.setCornerRadius(dpToPx(12));
          cardView.setBackground(same);
          TextView label = createTextView(config.isTv() ? 12F : 11F, 0xB3FFFFFF, false);
          // The fixed pt-BR locale makes the uppercasing independent of the device language.
          label.setText(entry.label.toUpperCase(new Locale("pt", "BR")));
          label.setLetterSpacing(0.05F);
          label.setSingleLine(true);
          label.setEllipsize(TextUtils.TruncateAt.END);
          cardView.addView(label);
          TextView value = createTextView(config.isTv() ? 26F : 22F, entry.color, true);
          value.setText(entry.value);
          value.setSingleLine(true);
          value.setPadding(0, dpToPx(2), 0, 0);
          cardView.addView(value);
          card = cardView;
        } else card = new View(getContext());
        row.addView(card, p);
      }
      LinearLayout.LayoutParams rp = new LinearLayout.LayoutParams(-1, -2);
      if (start > 0) rp.topMargin = dpToPx(10);
      grid.addView(row, rp);
    }
    wrap.addView(grid);
    // Without stats, only the grid is returned.
    if (stats != null) {
      // linhas sem dado não aparecem.
      boolean all = includeCompetition;
      String qualifier = all ? " (todas as fases)" : "";
      // A missing biggest win becomes an empty value and is skipped below, as is an empty home or
      // away record.
      String[][] rows = {
          {"Em casa" + qualifier, AppUtil.formatRecord(stats.rangeStarts)},
          {"Fora" + qualifier, AppUtil.formatRecord(stats.rangeEnds)},
          {"Maior vitória", stats.primaryUrl != null ? AppUtil.formatResult(stats.primaryUrl) + " · " + stats.primaryUrl.opponentName + " (" + AppUtil.homeOrAwayLabel(stats.primaryUrl) + ") · " + BrazilTime.formatWeekdayDate(brOffset, stats.primaryUrl.date) : ""}
      };
      for (String[] entry : rows) {
        if (entry[1].isEmpty()) continue;
        TextView line = createTextView(config.isTv() ? 16F : 15F, 0xFFEEF2F6, false);
        SpannableStringBuilder text = new SpannableStringBuilder(entry[0] + ":  ");
        // The muted colour covers only the label and separator; the appended value keeps the
        // text's default colour.
        text.setSpan(new ForegroundColorSpan(0xFFB4B8C0), 0, text.length(), 0);
        text.append(entry[1]);
        line.setText(text);
        line.setPadding(0, dpToPx(10), 0, 0);
        wrap.addView(line);
      }
    }
    return wrap;
  }

  @Override
  public final void onAttachedToWindow() {
    // Registration happens after super, so scheduleRefresh2 sees the view as attached and can post
    // its retry.
    super.onAttachedToWindow();
    dataSource.addListener(updateListener);
    scheduleRefresh2();
    dataSource.refreshTimes(teamKey);
  }

  @Override
  public final void onDetachedFromWindow() {
    // Cancels both posted tasks before detaching, so neither runs against a page that is off
    // screen.
    released = true;
    dataSource.listeners.remove(updateListener);
    handler.removeCallbacks(refreshRunnable);
    handler.removeCallbacks(timeoutRunnable);
    super.onDetachedFromWindow();
  }

}
