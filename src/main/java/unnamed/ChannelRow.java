/*
 * Builds one row of the live channel strip: the constructor creates the number label, logo, a
 * vertical box with title and current-programme subtitle, and a badge, and bind() then repaints
 * that row from data for both new and recycled rows. Every background is built once and shared, so
 * bind() compares references and calls setBackground only when the state changes. Each bind reads
 * live state from the owner: touch mode, fullscreen, strip width, both EPG caches and the
 * repository clock. The last logo key and id are kept so the logo is requested again only when the
 * channel changes.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Uma linha da tira de canais da TV ao vivo: numero, logo, nome, programa
 * atual e selo. As views sao criadas uma unica vez; bind() so troca textos,
 * logo e estado visual.
 */
public final class ChannelRow extends LinearLayout {

    /**
     * Supplies settings, view factories, caches and the logo loader, and is read again on every
     * bind.
     */
    public final LiveTvView owner;
    public final TextView numberView;
    public final TextView badgeView;
    public final ImageView logoView;
    public final MarqueeTextView titleView;
    public final MarqueeTextView subtitleView;
    public final Drawable defaultBackground;
    public final Drawable focusBackground;
    public final ProgressPillDrawable liveBackground;
    public final PlayIconDrawable replayBackground;
    public final GradientDrawable pillBackground;
    public final GradientDrawable pillFocusBackground;
    public final GradientDrawable pillDefaultBackground;
    /**
     * Together with lastId, this holds the excludedTerm and name of the stream whose logo was last
     * requested; bind() compares both to decide whether to reload.
     */
    public String lastKey = "";
    public String lastId = "";

    public ChannelRow(LiveTvView owner, Context context) {
        super(context);
        this.owner = owner;
        setGravity(Gravity.CENTER_VERTICAL);
        setPadding(owner.settings.dp(10), 0, owner.settings.dp(12), 0);

        // Numero do canal.
        numberView = owner.newLabel(14, -4933440, false);
        numberView.setGravity(Gravity.END);
        // The fixed 34 dp width with END gravity right-aligns the numbers, so they line up across
        // rows.
        addView(numberView, new LayoutParams(owner.settings.dp(34), ViewGroup.LayoutParams.WRAP_CONTENT));

        logoView = new ImageView(context);
        logoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        logoView.setPadding(owner.settings.dp(2), owner.settings.dp(4), owner.settings.dp(2), owner.settings.dp(4));
        LayoutParams logoParams = new LayoutParams(owner.settings.dp(52), owner.settings.dp(34));
        logoParams.leftMargin = owner.settings.dp(10);
        logoParams.rightMargin = owner.settings.dp(12);
        addView(logoView, logoParams);

        LinearLayout textBox = new LinearLayout(context);
        textBox.setOrientation(LinearLayout.VERTICAL);
        titleView = owner.newTextView(context, owner.settings.isTv() ? 16 : 15, -1117450, true);
        subtitleView = owner.newTextView(context, 13, -4933440, false);
        textBox.addView(titleView);
        textBox.addView(subtitleView);
        // Width 0 with weight 1 gives the text box all space left over by number, logo and badge,
        // so long titles scroll instead of pushing the badge off the row.
        addView(textBox, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        // Selo "AO VIVO" / "4K" do lado direito.
        badgeView = owner.newLabel(12, -1117450, true);
        badgeView.setPadding(owner.settings.dp(6), owner.settings.dp(1), owner.settings.dp(6), owner.settings.dp(1));
        LayoutParams badgeParams = new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        badgeParams.rightMargin = owner.settings.dp(10);
        addView(badgeView, badgeParams);

        // Os fundos nao dependem dos dados: sao criados uma vez e reusados
        // em todo bind, entao setBackground so roda quando o estado muda.
        int rowRadius = owner.settings.dp(12);
        int liveLineWidth = owner.settings.dp(3);
        // The rounded row backgrounds share one radius and one line width, so switching between
        // them keeps the row shape.
        defaultBackground = LiveTvView.roundedDrawable(owner, ColorPalettes.HIGHLIGHT_COLOR, 0, rowRadius, liveLineWidth);
        focusBackground = LiveTvView.roundedDrawable(owner, ColorPalettes.PRIMARY_TEXT_COLOR, ColorPalettes.SECONDARY_TEXT_COLOR, rowRadius, liveLineWidth);
        liveBackground = new ProgressPillDrawable(rowRadius, ColorPalettes.SELECTED_COLOR, -10591379, owner.settings.dp(3), owner.settings.dp(0), liveLineWidth);
        replayBackground = new PlayIconDrawable();
        pillBackground = LiveTvView.roundedBox(-789000, owner.settings.dp(10));
        pillFocusBackground = LiveTvView.roundedBox(-2248614, owner.settings.dp(6));
        pillDefaultBackground = pillFocusBackground;
    }

    /** Preenche a linha com os dados do canal. Chamado tanto ao criar quanto ao reaproveitar. */
    public final void bind(CategoryFilter stream, int position, boolean favorite, boolean replay, boolean focused) {
        // Position is zero-based, so the first row (position 0) shows "1".
        numberView.setText(String.valueOf(position + 1));
        CharSequence newTitle = favorite ? IconText.withTrailingIcon(getContext(), stream.title, "ic_estrela") : stream.title;
        // So chama setText quando o conteudo muda de verdade.
        if (!AppUtil.contentEquals(titleView.getText(), newTitle)) {
            titleView.setText(newTitle);
        }
        // Cache do MarqueeTextView desligado em modo toque.
        titleView.keepCached = !owner.touchMode;
        subtitleView.keepCached = !owner.touchMode;
        // Em modo toque toda linha rola; fora dele so a linha focada.
        boolean shouldScroll = owner.touchMode || focused;
        // Fullscreen always turns the marquee off; otherwise it runs in touch mode or on the
        // focused row.
        titleView.setMarqueeEnabled(shouldScroll && !owner.fullscreen);

        // Programa atual, do primeiro cache de EPG ou, vencido, do segundo.
        TimeSpan[] entries = (TimeSpan[]) owner.epgMemCache.get(stream.name);
        TimeSpan[] fallback = (TimeSpan[]) owner.epgCache.get(stream.name);
        long now = owner.repo.nowMillis() / 1000;
        // Only slot 0 is checked. For example, with now 1000, an in-memory entry ending at 990 is
        // stale; a fallback ending at 1200 is used instead; if none is current, the subtitle is
        // cleared.
        if (entries == null || entries[0] == null || entries[0].end <= now) {
            if (fallback != null && fallback[0] != null && fallback[0].end > now) {
                entries = fallback;
            } else {
                entries = null;
            }
        }
        if (entries != null && entries[0] != null) {
            // The span covers only index 0, so only the bullet is coloured and the programme label
            // keeps the view's text colour.
            SpannableStringBuilder builder = new SpannableStringBuilder("● ");
            builder.setSpan(new ForegroundColorSpan(-11743094), 0, 1, 0);
            builder.append(entries[0].label);
            // Mesma regra do titulo: so troca o conteudo quando mudou de fato.
            if (!AppUtil.contentEquals(subtitleView.getText(), builder)) {
                subtitleView.setText(builder);
            }
        } else if (subtitleView.length() > 0) {
            subtitleView.setText("");
        }
        subtitleView.setMarqueeEnabled((owner.touchMode || focused) && !owner.fullscreen);

        // Selo do lado direito; em tira estreita o selo ao vivo fica compacto, sem texto.
        badgeView.setVisibility(replay ? View.VISIBLE : View.GONE);
        // Compact applies below 340 dp of strip width: for example, at 300 dp the badge loses its
        // text and padding and becomes a square at least 26 dp wide and high, with
        // replayBackground.
        boolean compact = replay
                && owner.stripWidth < owner.settings.dp(340);
        badgeView.setText(replay ? (compact ? "" : IconText.withIcon(getContext(), "ic_play", "AO VIVO")) : "4K");
        int minSide = compact ? owner.settings.dp(26) : 0;
        // setMinWidth/setMinHeight so quando o valor muda de fato.
        if (badgeView.getMinWidth() != minSide) {
            badgeView.setMinWidth(minSide);
            badgeView.setMinHeight(minSide);
        }
        if (compact) {
            badgeView.setPadding(0, 0, 0, 0);
        } else {
            badgeView.setPadding(owner.settings.dp(6), owner.settings.dp(1), owner.settings.dp(6), owner.settings.dp(1));
        }
        // Os fundos sao objetos compartilhados (ver construtor): so reatribui
        // quando o estado muda.
        Drawable newBadgeBg = !replay
                ? (focused ? pillFocusBackground : pillDefaultBackground)
                : (compact ? replayBackground : pillBackground);
        if (badgeView.getBackground() != newBadgeBg) {
            badgeView.setBackground(newBadgeBg);
        }
        badgeView.setTextColor(!replay ? -15265270 : -15855597);

        Drawable newBg;
        if (focused) {
            // The focused row always takes liveBackground, whatever its replay flag; unfocused
            // rows use focusBackground for replay and defaultBackground otherwise.
            newBg = liveBackground;
        } else {
            newBg = replay ? focusBackground : defaultBackground;
        }
        if (getBackground() != newBg) {
            setBackground(newBg);
        }
        titleView.setTextColor(-1117450);
        subtitleView.setTextColor(focused ? -1644308 : -4933440);
        numberView.setTextColor(focused ? -1117450 : -4933440);

        // Acessibilidade: anuncia o canal que recebeu o foco.
        if (focused) {
            // The announcement is made on every bind while the row is focused, not just when focus
            // arrives.
            PlaylistUtils2.announceAccessibility(this, stream.title);
        }

        // Logo: so recarrega quando o canal realmente mudou.
        if (!stream.excludedTerm.equals(lastKey) || !stream.name.equals(lastId)) {
            lastKey = stream.excludedTerm;
            lastId = stream.name;
            // The old bitmap is cleared first, so a recycled row does not show the previous
            // channel's logo while the new one loads.
            logoView.setImageBitmap(null);
            owner.loadLogo(stream, owner.settings.dp(52), owner.settings.dp(34), logoView, new CallbackAdapter2(23, this, stream.name), 0);
        }
    }
}
