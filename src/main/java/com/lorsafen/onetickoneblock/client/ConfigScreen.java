package com.lorsafen.onetickoneblock.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.lorsafen.onetickoneblock.BlockLookup;
import com.lorsafen.onetickoneblock.FunctionConfig;
import com.lorsafen.onetickoneblock.TickFunction;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

import org.jspecify.annotations.Nullable;

/**
 * The settings screen: a tab per function, the function's sentence with its
 * edit boxes, a status line, and start/stop/done buttons at the bottom.
 */
public final class ConfigScreen extends Screen {

    /** The editable values a function's sentence can contain. */
    private enum Field {
        INTERVAL, BLOCKS, RADIUS, BLOCK_A, BLOCK_B
    }

    /**
     * Field i's box goes between sentence parts i and i+1. Every TickFunction needs an entry,
     * because buildSentence reads fields.length with no null check.
     */
    private static final Map<TickFunction, Field[]> FIELD_ORDER = new EnumMap<>(TickFunction.class);
    static {
        // Four fields need translations part0 to part4; the swap-like order needs part0 to part5.
        Field[] deleteLike = {Field.INTERVAL, Field.BLOCKS, Field.BLOCK_A, Field.RADIUS};
        Field[] swapLike = {Field.INTERVAL, Field.BLOCKS, Field.BLOCK_A, Field.RADIUS, Field.BLOCK_B};
        FIELD_ORDER.put(TickFunction.DELETE, deleteLike);
        FIELD_ORDER.put(TickFunction.SWAP, swapLike);
        FIELD_ORDER.put(TickFunction.REPLACE, swapLike);
        FIELD_ORDER.put(TickFunction.CREATE, deleteLike);
    }

    private static final int CONTENT_WIDTH = 320;
    private static final int LINE_HEIGHT = 20;
    private static final int FIELD_HEIGHT = 16;
    private static final int NUMBER_FIELD_WIDTH = 48;
    private static final int BLOCK_FIELD_WIDTH = 124;

    private static final int TAB_HEIGHT = 20;
    private static final int TABS_Y = 30;
    private static final int WARNING_Y = 56;
    private static final int WARNING_LINES = 2;
    private static final int SENTENCE_Y = 84;

    /** Maximum dropdown entries shown. */
    private static final int SUGGESTION_LIMIT = 6;
    /** Height of each dropdown row. */
    private static final int SUGGESTION_ROW_HEIGHT = 11;

    private static final int TEXT_COLOR = 0xFFDDDDDD;
    private static final int WARNING_COLOR = 0xFFFFD24A;
    private static final int RUNNING_COLOR = 0xFF66DD66;
    private static final int IDLE_COLOR = 0xFF999999;
    private static final int ERROR_COLOR = 0xFFFF6B6B;

    private final List<TextPiece> pieces = new ArrayList<>();
    private final List<EditBox> blockFields = new ArrayList<>();

    private @Nullable Button stopButton;
    private int sentenceBottom = SENTENCE_Y;
    private int contentWidth = CONTENT_WIDTH;

    /** Completions for the focused name box; empty hides the dropdown. */
    private List<String> suggestions = List.of();
    /** The field the dropdown belongs to, and the text it was computed for. */
    private @Nullable EditBox suggestionSource;
    private @Nullable String suggestionQuery;

    private record TextPiece(String text, int x, int y) {
    }

    public ConfigScreen() {
        super(Component.translatable("onetickoneblock.screen.title"));
    }

    @Override
    protected void init() {
        pieces.clear();
        blockFields.clear();
        suggestions = List.of();
        suggestionSource = null;
        suggestionQuery = null;
        TickFunction selected = ClientState.selected();

        // Clamped between 160 and 320 with a 10 px margin on each side: width 250 gives 230. Below
        // 180 it can exceed width - 20.
        contentWidth = Math.max(160, Math.min(CONTENT_WIDTH, width - 20));
        int left = (width - contentWidth) / 2;

        // -- The function tab strip across the top ----------------------------
        TickFunction[] all = TickFunction.values();
        // With four tabs and contentWidth 320: 320/4 - 3 = 77. The stride is 81, so the last tab
        // ends at 3*81 + 77 = 320, flush with the content edge.
        int tabWidth = contentWidth / all.length - 3;
        for (int i = 0; i < all.length; i++) {
            TickFunction function = all[i];
            Button tab = Button.builder(function.title(), button -> {
                        ClientState.select(function);
                        // rebuildWidgets runs init again, so the sentence and boxes for the new
                        // function replace the old ones.
                        rebuildWidgets();
                    })
                    .bounds(left + i * (tabWidth + 4), TABS_Y, tabWidth, TAB_HEIGHT)
                    .build();
            // The current tab is disabled to mark it as selected.
            tab.active = function != selected;
            addRenderableWidget(tab);
        }

        // -- The sentence as wrapping text pieces and edit boxes --------------
        buildSentence(selected, left, SENTENCE_Y);

        // -- Start / stop / done below the sentence ---------------------------
        int buttonY = Math.max(sentenceBottom + 30, height - 34);
        // Capped at 100: contentWidth 320 gives (312)/3 = 104, which becomes 100, with a group
        // width of 308.
        int buttonWidth = Math.min(100, (contentWidth - 8) / 3);
        int gap = 4;
        int groupWidth = buttonWidth * 3 + gap * 2;
        int buttonLeft = (width - groupWidth) / 2;

        addRenderableWidget(Button.builder(Component.translatable("onetickoneblock.button.start"),
                        button -> {
                            ClientState.start(ClientState.selected());
                            rebuildWidgets(); // the warning and the stop button follow
                        })
                .bounds(buttonLeft, buttonY, buttonWidth, 20)
                .build());

        stopButton = addRenderableWidget(
                Button.builder(Component.translatable("onetickoneblock.button.stop"),
                                button -> ClientEvents.stopRunningFunction())
                        .bounds(buttonLeft + buttonWidth + gap, buttonY, buttonWidth, 20)
                        .build());
        // Enabled only while something runs; tick() keeps it in step afterwards.
        stopButton.active = ClientState.isRunning();

        addRenderableWidget(Button.builder(CommonComponents.GUI_DONE, button -> onClose())
                .bounds(buttonLeft + (buttonWidth + gap) * 2, buttonY, buttonWidth, 20)
                .build());
    }

    /**
     * Lays out the function's sentence from its translated parts
     * ({@code part0} … {@code partN}): the words become wrapping text pieces,
     * and between consecutive parts sits the matching field's edit box.
     */
    private void buildSentence(TickFunction function, int left, int top) {
        int right = left + contentWidth;
        int spaceWidth = font.width(" ");
        // Centres text in a 20 px line: a 9 px font gives 5.
        int textOffset = (LINE_HEIGHT - font.lineHeight) / 2;
        Field[] fields = FIELD_ORDER.get(function);

        int cursorX = left;
        int cursorY = top;
        // Runs to fields.length inclusive, since n fields sit between n + 1 text parts.
        for (int part = 0; part <= fields.length; part++) {
            String chunk = Component.translatable(function.translationKey("part" + part)).getString();
            // Words are rejoined with one spaceWidth each, so doubled spaces collapse and leading
            // or trailing spaces give empty words.
            for (String word : chunk.split(" ")) {
                if (word.isEmpty()) {
                    continue;
                }
                int wordWidth = font.width(word);
                // Wraps only when not at the line start, so a word wider than the line still takes
                // a line of its own.
                if (cursorX > left && cursorX + wordWidth > right) {
                    cursorX = left;
                    cursorY += LINE_HEIGHT;
                }
                pieces.add(new TextPiece(word, cursorX, cursorY + textOffset));
                cursorX += wordWidth + spaceWidth;
            }
            if (part < fields.length) {
                EditBox box = createField(function, fields[part]);
                if (cursorX > left && cursorX + box.getWidth() > right) {
                    cursorX = left;
                    cursorY += LINE_HEIGHT;
                }
                box.setX(cursorX);
                // Centres the 16 px box in the 20 px line: a 2 px offset.
                box.setY(cursorY + (LINE_HEIGHT - FIELD_HEIGHT) / 2);
                addRenderableWidget(box);
                cursorX += box.getWidth() + 4;
            }
        }
        // Bottom of the last line. init places the buttons from it and rendering places the status
        // and error lines from it.
        sentenceBottom = cursorY + LINE_HEIGHT;
    }

    private EditBox createField(TickFunction function, Field field) {
        FunctionConfig cfg = ClientState.config(function);
        boolean numeric = field == Field.INTERVAL || field == Field.BLOCKS || field == Field.RADIUS;
        int width = numeric ? NUMBER_FIELD_WIDTH : BLOCK_FIELD_WIDTH;
        EditBox box = new EditBox(font, 0, 0, width, FIELD_HEIGHT,
                Component.translatable("onetickoneblock.field." + field.name().toLowerCase(Locale.ROOT)));

        if (numeric) {
            // 10 digits can exceed int range; parsePositive clamps them.
            box.setMaxLength(10);
            int value = switch (field) {
                case INTERVAL -> cfg.tickInterval();
                case BLOCKS -> cfg.blocksPerTick();
                default -> cfg.chunkRadius();
            };
            box.setValue(Integer.toString(value));
            box.setResponder(raw -> {
                // Digits only.
                String digits = raw.replaceAll("\\D", "");
                if (!digits.equals(raw)) {
                    box.setValue(digits);
                    return;
                }
                int parsed = parsePositive(raw);
                // Read fresh so edits made in the other boxes are kept.
                FunctionConfig current = ClientState.config(function);
                ClientState.setConfig(function, switch (field) {
                    case INTERVAL -> current.withTickInterval(parsed);
                    case BLOCKS -> current.withBlocksPerTick(parsed);
                    default -> current.withChunkRadius(parsed);
                });
            });
        } else {
            // Name boxes are tracked for autocomplete.
            box.setMaxLength(128);
            box.setHint(Component.translatable("onetickoneblock.hint.random"));
            box.setValue(field == Field.BLOCK_A ? cfg.firstBlock() : cfg.secondBlock());
            box.setResponder(raw -> {
                FunctionConfig current = ClientState.config(function);
                ClientState.setConfig(function, field == Field.BLOCK_A
                        ? current.withFirstBlock(raw)
                        : current.withSecondBlock(raw));
            });
            // Only name boxes join blockFields; number boxes get no dropdown.
            blockFields.add(box);
        }
        return box;
    }

    /** Parses the typed text, defaulting to 1, saturating at Integer.MAX_VALUE. */
    private static int parsePositive(String raw) {
        if (raw.isEmpty()) {
            return 1; // Let the player clear the field mid-edit.
        }
        try {
            // Clamped through long: 9999999999 becomes 2147483647.
            return (int) Math.min(Long.parseLong(raw), Integer.MAX_VALUE);
        } catch (NumberFormatException tooBig) {
            return 1;
        }
    }

    @Override
    public void tick() {
        if (stopButton != null) {
            // The server's STATUS can change while the screen stays open.
            stopButton.active = ClientState.isRunning(); // tracks STATUS updates
        }
    }

    // -- Name autocomplete ----------------------------------------------------

    /** The name box the player is typing in, if any. */
    private @Nullable EditBox focusedBlockField() {
        for (EditBox field : blockFields) {
            if (field.isFocused()) {
                return field;
            }
        }
        return null;
    }

    /** Recomputes completions and the inline ghost for the focused name box. */
    private void refreshSuggestions() {
        EditBox field = focusedBlockField();
        if (field == null) {
            suggestions = List.of();
            suggestionSource = null;
            suggestionQuery = null;
            return;
        }
        String query = field.getValue();
        // Runs every frame, so the lookup is skipped unless the field or its text changed.
        if (field == suggestionSource && query.equals(suggestionQuery)) {
            return;
        }
        suggestionSource = field;
        suggestionQuery = query;
        suggestions = BlockLookup.suggestions(query, SUGGESTION_LIMIT);

        // The vanilla inline style: ghost the rest of the best match.
        String prefix = query.trim().toLowerCase(Locale.ROOT);
        String ghost = "";
        if (!prefix.isEmpty() && !suggestions.isEmpty() && suggestions.get(0).startsWith(prefix)) {
            ghost = suggestions.get(0).substring(prefix.length());
        }
        // An empty ghost clears the one from the previous query.
        field.setSuggestion(ghost);
    }

    /** The dropdown row under the cursor, or -1. */
    private int suggestionRowAt(double mouseX, double mouseY) {
        if (suggestionSource == null || suggestions.isEmpty()) {
            return -1;
        }
        int left = suggestionSource.getX();
        // Must match renderSuggestions: rows start one px below this top, inside the border.
        int top = suggestionSource.getY() + suggestionSource.getHeight() + 1;
        int dropWidth = suggestionWidth();
        if (mouseX < left || mouseX > left + dropWidth || mouseY < top + 1) {
            return -1;
        }
        // With 11 px rows, mouseY = top + 1 + 23 gives row 2.
        int row = (int) ((mouseY - top - 1) / SUGGESTION_ROW_HEIGHT);
        return row >= 0 && row < suggestions.size() ? row : -1;
    }

    private int suggestionWidth() {
        int width = suggestionSource == null ? BLOCK_FIELD_WIDTH : suggestionSource.getWidth();
        for (String suggestion : suggestions) {
            width = Math.max(width, font.width(suggestion) + 8); // text inset both sides
        }
        return width;
    }

    /** Replaces the typed name with {@code name} and drops the ghost. */
    private void applySuggestion(String name) {
        if (suggestionSource != null) {
            suggestionSource.setValue(name);
            suggestionSource.setSuggestion("");
            // Leaves the cursor after the inserted name.
            suggestionSource.moveCursorToEnd(false);
        }
    }

    /** Clicking a dropdown row fills in that name. */
    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Checked before super so a row lying over another widget fills the name instead of
        // clicking that widget.
        int row = suggestionRowAt(event.x(), event.y());
        if (row >= 0) {
            applySuggestion(suggestions.get(row));
            return true;
        }
        return super.mouseClicked(event, doubleClick);
    }

    /**
     * Outside the edit boxes, H stops the running function and G closes the
     * screen; inside a name box, Tab takes the best completion.
     */
    @Override
    public boolean keyPressed(KeyEvent event) {
        // Typing only when the focused widget is an EditBox that itself reports focus.
        boolean typing = getFocused() instanceof EditBox field && field.isFocused();
        if (!typing) {
            // The hotkeys work from here too, as long as no box has focus.
            if (event.key() == InputConstants.KEY_H) {
                ClientEvents.stopRunningFunction();
                return true;
            }
            if (event.key() == InputConstants.KEY_G) {
                onClose();
                return true;
            }
        } else if (event.key() == InputConstants.KEY_TAB && !suggestions.isEmpty()) {
            applySuggestion(suggestions.get(0));
            return true;
        }
        return super.keyPressed(event);
    }

    /** The game keeps running while this screen is open. */
    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /**
     * Draws the title, the heavy-load warning, the sentence, and the
     * status/error text beneath the sentence.
     */
    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        refreshSuggestions(); // ghost + dropdown track the focused name box
        TickFunction selected = ClientState.selected();

        graphics.centeredText(font, title, width / 2, 12, 0xFFFFFFFF);

        if (ClientState.selectedIsRisky()) {
            List<FormattedCharSequence> lines = font.split(
                    Component.translatable("onetickoneblock.warning.heavy_load"), contentWidth);
            int warningY = WARNING_Y;
            // At most two lines, spanning y 56 to 76, so the warning stays between the tabs
            // (ending at 50) and the sentence (at 84).
            for (int i = 0; i < Math.min(lines.size(), WARNING_LINES); i++) {
                graphics.centeredText(font, lines.get(i), width / 2, warningY, WARNING_COLOR);
                warningY += font.lineHeight + 1;
            }
        }

        for (TextPiece piece : pieces) {
            graphics.text(font, piece.text(), piece.x(), piece.y(), TEXT_COLOR);
        }

        // Status of whatever the server is doing right now — ours or anyone's.
        TickFunction running = ClientState.running();
        Component status = running == null
                ? Component.translatable("onetickoneblock.status.idle")
                : Component.translatable("onetickoneblock.status.running", running.title());
        graphics.centeredText(font, status, width / 2, sentenceBottom + 6,
                running == null ? IDLE_COLOR : RUNNING_COLOR);

        Component problem = unknownBlockWarning(selected);
        if (problem != null) {
            graphics.centeredText(font, problem, width / 2, sentenceBottom + 18, ERROR_COLOR);
        }

        // The dropdown draws after the widget pass so it floats over the
        // buttons; the inline ghost was set in refreshSuggestions().
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        renderSuggestions(graphics, mouseX, mouseY);
    }

    /** A warning for the first block name that doesn't match a known block, or null. */
    private @Nullable Component unknownBlockWarning(TickFunction function) {
        if (!function.usesBlockNames()) {
            return null;
        }
        FunctionConfig cfg = ClientState.config(function);
        // The first name is checked before the second, and only the first unknown one is reported.
        for (String entry : new String[]{cfg.firstBlock(), cfg.secondBlock()}) {
            if (BlockLookup.isUnknown(entry)) {
                return Component.translatable("onetickoneblock.status.unknown_block", entry.trim());
            }
        }
        return null;
    }

    /** The completion dropdown, drawn in a new stratum below the focused name box. */
    private void renderSuggestions(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        if (suggestionSource == null || suggestions.isEmpty()) {
            return;
        }
        int left = suggestionSource.getX();
        int top = suggestionSource.getY() + suggestionSource.getHeight() + 1;
        int dropWidth = suggestionWidth();
        // 2 px for the top and bottom border plus one row each: 6 rows gives 68.
        int dropHeight = 2 + SUGGESTION_ROW_HEIGHT * suggestions.size();

        graphics.nextStratum(); // above the other fields
        // Background first, then four 1 px border edges on top of it.
        graphics.fill(left, top, left + dropWidth, top + dropHeight, 0xF01A1A22);
        graphics.fill(left, top, left + dropWidth, top + 1, 0xFF5A5A6A);
        graphics.fill(left, top + dropHeight - 1, left + dropWidth, top + dropHeight, 0xFF5A5A6A);
        graphics.fill(left, top, left + 1, top + dropHeight, 0xFF5A5A6A);
        graphics.fill(left + dropWidth - 1, top, left + dropWidth, top + dropHeight, 0xFF5A5A6A);

        int hovered = suggestionRowAt(mouseX, mouseY);
        for (int i = 0; i < suggestions.size(); i++) {
            int rowTop = top + 1 + i * SUGGESTION_ROW_HEIGHT;
            if (i == hovered) {
                // The highlight stays inside the side borders.
                graphics.fill(left + 1, rowTop, left + dropWidth - 1, rowTop + SUGGESTION_ROW_HEIGHT,
                        0x60FFFFFF);
            }
            int color = i == hovered ? 0xFFFFFFAA : 0xFFC8C8C8;
            graphics.text(font, suggestions.get(i), left + 4, rowTop + 1, color);
        }
    }
}
