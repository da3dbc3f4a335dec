/*
 * Computes, once at construction, the pixel sizes for the portal's grids, banners, lists, sliders,
 * news covers and book covers from the current screen metrics and dimension resources. The
 * constructor first takes screen width, heights and the pad and landscape flags from ScreenUtil
 * and reads the shared margins. It then runs the init methods in a fixed order: span and grid
 * counts come first, because list, banner and package-book sizing divide by them, and shared
 * margins come before anything that reads them. Big-cover and package-book sizes are computed only
 * for book or journal configurations; otherwise those fields stay at their default of zero. Layout
 * code reads the results from public fields.
 */
package com.bravano.vvportal.layout;

import android.content.res.Resources;
import android.util.TypedValue;

import com.bravano.vvportal.util.DeviceConfig;
import com.bravano.vvportal.util.ScaleUtil;
import com.milavan.R;

import java.io.Serializable;

/**
 * Holds only primitive fields, so a serialized copy carries the computed sizes as they were at
 * construction; nothing recomputes them when the screen changes.
 */
public class LayoutSizes implements Serializable {
    private final int screenWidth;

    /**
     * Fixed at 2 by initSpanCounts; package-book sizing divides the available height by it.
     */
    private int rowCount;

    public int columnCount;

    public int gridUnitCount;

    /**
     * Set only by computePackageBookSize and stays 0 when no package-book sizes are computed.
     */
    public float itemLeftOffset;

    private int screenHeight;
    /**
     * Screen height minus status bar height; this is the vertical budget for cover sizing.
     */
    private int contentHeight;

    private boolean isPad;
    private final boolean isLandscape;

    public final int channelBotSize;

    public final int channelBotSizeSmall;

    public final int indicatorDefMarginT;
    public final int cardShadowVertical;
    public final int cardShadowHorizontal;

    public final int globalMarginH;

    public final int globalMarginHSubtractShadow;

    public final int globalMarginVSubtractShadow;

    public final int indicatorSmallMarginT;

    public int bigCoverWidth;
    public int bigCoverHeight;

    public int packageBookWidth;
    public int packageBookHeight;

    /**
     * Cover height plus the top and bottom shadow; on phones it also includes the action button
     * row and its margin below the cover.
     */
    public float bigCoverBlockHeight;

    //宽高比例因子
    public int widthScaleBase;
    public int widthScaleMargin;
    public int heightScaleBase;
    public int heightScaleMargin;

    public LayoutSizes(Resources resources) {
        boolean isBook = DeviceConfig.isBook();
        boolean isJournal = DeviceConfig.isJournal();

        screenWidth = ScreenUtil.getScreenWidth();

        screenHeight = ScreenUtil.getScreenHeight();
        contentHeight = ScreenUtil.getContentHeight();
        isPad = ScreenUtil.isPad();
        isLandscape = ScreenUtil.isLandscape();

        channelBotSize = resources.getDimensionPixelSize(R.dimen.channel_bot_size);

        channelBotSizeSmall = resources.getDimensionPixelSize(R.dimen.channel_bot_size_small);

        indicatorDefMarginT = resources.getDimensionPixelSize(R.dimen.indicator_def_margin_t);

        indicatorSmallMarginT = resources.getDimensionPixelSize(R.dimen.indicator_small_margin_t);

        cardShadowVertical = resources.getDimensionPixelSize(R.dimen.card_shadow_vertical);

        cardShadowHorizontal = resources.getDimensionPixelSize(R.dimen.card_shadow_horizontal);

        globalMarginH = resources.getDimensionPixelSize(R.dimen.global_margin_h);
        globalMarginHSubtractShadow = resources.getDimensionPixelSize(R.dimen.global_margin_h_subtract_shadow);
        globalMarginVSubtractShadow = resources.getDimensionPixelSize(R.dimen.global_margin_v_subtract_shadow);

        // Must run before initListSizes and initBannerSizes, which divide by the span counts, and
        // before package-book sizing, which uses rowCount and columnCount.
        initSpanCounts(resources);

        initRecommendSizes(resources);

        initScaleMargins();

        initSliderSizes(resources);

        initBigImgSizes(resources);

        initListSizes(resources);

        initBannerSizes(resources);

        initNewsSizes(resources);

        initMediaTextMargins(resources);

        initMicroSizes(resources);

        // isJournal is passed as the hasPackageBook flag, so package-book sizes are computed for
        // journals only, not for books.
        if (isBook || isJournal) {
            computeBigCoverSize(resources, isJournal);
        }
    }

    private void initScaleMargins() {
        widthScaleBase = (int) ScaleUtil.getScale(true, 0);
        // Both scale results are truncated to int; the margin variant passes both horizontal
        // global margins together.
        widthScaleMargin = (int) ScaleUtil.getScale(true, globalMarginH * 2);

        heightScaleBase = (int) ScaleUtil.getScale(false, 0);
        heightScaleMargin = (int) ScaleUtil.getScale(false, globalMarginH * 2);
    }

    public int microIconSizeSmall5;
    public int microIconSizeBig4;
    public int microIconSizeBig5;
    public int microSpacingBig4;
    public int microSpacingBig5;
    public int microSpacingSmall;

    private void initMicroSizes(Resources res) {
        microIconSizeBig4 = res.getDimensionPixelSize(R.dimen.iv_micro_size_big_4);
        microIconSizeBig5 = res.getDimensionPixelSize(R.dimen.iv_micro_size_big_5);
        microIconSizeSmall5 = res.getDimensionPixelSize(R.dimen.iv_micro_size_small_5);

        int microItemWidth = res.getDimensionPixelSize(R.dimen.tv_micro_w);

        int reqMarginBig4 = res.getDimensionPixelSize(R.dimen.micro_req_margin_big_4);
        int reqMarginBig5 = res.getDimensionPixelSize(R.dimen.micro_req_margin_big_5);
        int reqMarginSmall5 = res.getDimensionPixelSize(R.dimen.micro_req_margin_small_5);

        // The required margins are given to the icon's edge; subtracting half the gap between item
        // width and icon width turns each into a margin to the item's edge, treating the icon as
        // centred in the wider item.
        reqMarginBig4 -= (microItemWidth - microIconSizeBig4) / 2;
        reqMarginBig5 -= (microItemWidth - microIconSizeBig5) / 2;
        reqMarginSmall5 -= (microItemWidth - microIconSizeSmall5) / 2;

        // Five items leave four gaps; e.g. width 1080, item 160, adjusted margin 10: (1080 - 800 -
        // 20) / 4 = 65.
        microSpacingSmall = (screenWidth - microItemWidth * 5 - reqMarginSmall5 * 2) / 4;

        // Four items leave three gaps, so the leftover width is split by 3.
        microSpacingBig4 = (screenWidth - microItemWidth * 4 - reqMarginBig4 * 2) / 3;

        microSpacingBig5 = (screenWidth - microItemWidth * 5 - reqMarginBig5 * 2) / 4;

    }

    private void computePackageBookSize(Resources res, float indicatorR, float indicatorMarginB, float indicatorMarginT, float shelfBottomH) {
        final float packageBookImgHeight = res.getDimension(R.dimen.package_book_height);
        final float packageBookImgWidth = res.getDimension(R.dimen.package_book_width);
        final float packageBookTextHeight = res.getDimension(R.dimen.package_text_height);
        final float packageBookTextMarginTop = res.getDimension(R.dimen.package_text_margin_t);

        // Height-to-width ratio of the book image; a height is turned into a width by dividing by
        // it.
        final float packageBookR = packageBookImgHeight / packageBookImgWidth;

        final float btnActionMarginRh = res.getDimension(R.dimen.btn_action_book_package_margin_r);
        final float groupMarginH = res.getDimension(R.dimen.package_group_margin_h);
        final float itemMarginH = res.getDimension(R.dimen.package_item_margin_horizontal);
        final float itemMarginV = res.getDimension(R.dimen.package_item_margin_vertical);

        // Vertical overhead of one row besides the image: item margin, title text and its top
        // margin, and shadow above and below.
        final float packageBookCellMultiColumnH = itemMarginV + packageBookTextHeight + packageBookTextMarginTop + cardShadowVertical * 2;

        // A fixed 20dp bottom gap converted to pixels for the current density.
        final float bottomH = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, ScreenUtil.getDisplayMetrics());
        float h;
        if (isPad) {

            if (isLandscape) {
                // Pad landscape: indicator space is taken off twice, then the rest is split across
                // rows. E.g. content 1500, indicator block 50, row overhead 100, 2 rows: (1400 -
                // 200) / 2 = 600.
                float l = contentHeight - (indicatorMarginB + indicatorR + indicatorMarginT) * 2;
                h = (l - packageBookCellMultiColumnH * rowCount) / rowCount;
            } else {
                // Width left for the columns after per-item shadow and margin, group margins and
                // the shelf action area on both sides, with one item's outer shadow and margins
                // added back.
                float lw = screenWidth - ((cardShadowHorizontal + itemMarginH) * columnCount * 2 + groupMarginH * 2 + (shelfBottomH + btnActionMarginRh * 2) * 2) + (cardShadowHorizontal + groupMarginH + itemMarginH) * 2;
                float hw = lw / columnCount * packageBookR;
                float lh = contentHeight - shelfBottomH - bottomH - (indicatorMarginB + indicatorR + indicatorMarginT) * 2;
                float hh = (lh - packageBookCellMultiColumnH * rowCount) / rowCount;
                // Taking the smaller of the width-limited and height-limited heights keeps the
                // grid inside both directions.
                h = Math.min(hw, hh);
            }

            float w = h / packageBookR;

            float bookCellMultiColumnW = w + (cardShadowHorizontal + itemMarginH) * 2;
            // arrowLength is the screen width not used by the columns, with the outer shadow and
            // margin of the end items counted as free; half of it, less the shelf button area,
            // becomes the left offset of the first item.
            float arrowLength = screenWidth - (bookCellMultiColumnW * columnCount - (2 * cardShadowHorizontal + 2.0f * itemMarginH));
            itemLeftOffset = arrowLength / 2 - shelfBottomH - btnActionMarginRh;

        } else {
            // Phone: width per column after group margin and two shadows and item margins per
            // column; the matching height follows from the image ratio.
            float wd = screenWidth - (groupMarginH + 2 * (cardShadowHorizontal + itemMarginH)) * columnCount;
            float hd = wd / columnCount * packageBookR;

            float l = contentHeight - shelfBottomH - bottomH - (indicatorMarginB + indicatorR + indicatorMarginT) * 2;
            float hh = (l - packageBookCellMultiColumnH * rowCount) / rowCount;

            h = Math.min(hd, hh);

            itemLeftOffset = groupMarginH + itemMarginH + cardShadowHorizontal;
        }

        // Width is derived from the untruncated height, then width and height are each truncated
        // to int.
        packageBookWidth = (int) (h / packageBookR);

        packageBookHeight = (int) h;

    }

    private void computeBigCoverSize(Resources res, boolean hasPackageBook) {
        final float packageBookImgHeight = res.getDimension(R.dimen.iv_big_cover_height);
        final float packageBookImgWidth = res.getDimension(R.dimen.iv_big_cover_width);

        final float bigImgR = packageBookImgHeight / packageBookImgWidth;

        final float bigCoverMarginH = res.getDimension(R.dimen.iv_big_cover_margin_h);

        // Indicator diameter, the radius doubled.
        final float indicatorR = res.getDimension(R.dimen.indicator_radius) * 2;

        final float indicatorMarginB = res.getDimension(R.dimen.indicator_big_cover_margin_b);

        final float indicatorMarginT = res.getDimension(R.dimen.indicator_big_cover_margin_t);

        float h;
        float w;
        if (isPad) {
            if (isLandscape) {

                // Pad landscape: the cover takes all content height left after indicator and
                // shadow space above and below, and its width follows from the image ratio alone.
                float l = contentHeight - (indicatorR + indicatorMarginB + indicatorMarginT + cardShadowVertical) * 2;

                h = l;

                w = h / bigImgR;
                bigCoverBlockHeight = (cardShadowVertical * 2 + h);

            } else {
                // Pad portrait: the width fills the screen less shadow and margin on each side,
                // and the height follows from the ratio.
                float wd = screenWidth - (cardShadowHorizontal + bigCoverMarginH) * 2;

                h = wd * bigImgR;

                w = wd;

                bigCoverBlockHeight = (cardShadowVertical * 2 + h);
            }

        } else {

            float shelfBottomH = res.getDimension(R.dimen.btn_book_set_action_size);

            float btnBookSetActionMarginB = res.getDimension(R.dimen.btn_big_cover_action_margin_subtract_shadow);

            // Phone: the height budget removes the action button, its margin, indicator space and
            // shadow, each counted twice.
            final float l = contentHeight - (shelfBottomH + btnBookSetActionMarginB + indicatorMarginB + cardShadowVertical + indicatorMarginT + indicatorR) * 2;

            h = l;

            w = h / bigImgR;

            float wdw = screenWidth - (cardShadowHorizontal + bigCoverMarginH) * 2;
            // If the height-derived width is too wide, the height shrinks so the width lands
            // exactly on the limit. E.g. ratio 1.5, h 1800 gives w 1200; limit 1000: h = 1800 -
            // 200 * 1.5 = 1500, w = 1000.
            if (w >= wdw) {
                h = (h - (w - wdw) * bigImgR);
                w = h / bigImgR;
            }

            bigCoverBlockHeight = h + shelfBottomH + btnBookSetActionMarginB + cardShadowVertical * 2;
        }

        bigCoverHeight = (int) h;
        bigCoverWidth = (int) w;

        if (hasPackageBook) {
            // The shelf action button size is passed as the bottom-row height for package-book
            // sizing.
            float shelfBottomH = res.getDimension(R.dimen.btn_book_set_action_size);
            computePackageBookSize(res, indicatorR, indicatorMarginB, indicatorMarginT, shelfBottomH);
        }
    }

    public int newsCoverMargin;
    public int newsCoverMarginBottom;
    public int newsCoverW;
    public int newsCoverH;

    public int newsCoverWidth;

    public int journalContentWidth;
    public int newsContentWidth;

    public int newsCoverHeight;
    public int journalContentHeight;

    private void initNewsSizes(Resources resources) {
        newsCoverMargin = resources.getDimensionPixelSize(R.dimen.iv_news_cover_margin);

        newsCoverMarginBottom = resources.getDimensionPixelSize(R.dimen.iv_news_cover_margin_bot);

        newsCoverW = resources.getDimensionPixelSize(R.dimen.iv_news_cover_w);

        newsCoverH = resources.getDimensionPixelSize(R.dimen.iv_news_cover_h);

        int newsContentPaddingH = resources.getDimensionPixelSize(R.dimen.rl_news_content_padding);

        float ratio;

        // A fixed divisor, chosen by device type, sets the news cover width as a fraction of the
        // padded content width.
        if (isPad) {
            ratio = 2.796f;
        } else {
            ratio = 2.661f;
        }

        // E.g. width 1080, padding 30, phone: 1020 / 2.661 ≈ 383.3, truncated to 383.
        newsCoverWidth = (int) ((screenWidth - newsContentPaddingH * 2) * 1.0f / ratio);

        int journalPadding = resources.getDimensionPixelSize(R.dimen.vp_journal_padding_h);

        journalContentWidth = screenWidth - journalPadding * 2;

        // In landscape the content width is taken from the screen height instead of the width.
        newsContentWidth = (isLandscape ? screenHeight : screenWidth) - journalPadding * 2;

        // Cover height is the content width divided by a fixed 1.45, then truncated.
        newsCoverHeight = (int) (newsContentWidth / 1.45f);

        // Title bar height plus a one-pixel divider line.
        int titleBarHeight = resources.getDimensionPixelSize(R.dimen.title_bar_height)
                + resources.getDimensionPixelSize(R.dimen.line_1px);

        int bottomBarHeight = resources.getDimensionPixelSize(R.dimen.bottom_bar_height);

        // Height left for journal content between the title bar and the bottom bar.
        journalContentHeight = contentHeight - titleBarHeight - bottomBarHeight;
    }


    public int ivRecLeftW;
    public int ivRecLeftH;
    public int ivRecRightW;
    public int ivRecRightH;
    public int ivRecLeftHShadow;

    private void initRecommendSizes(Resources resources) {
        ivRecLeftW = resources.getDimensionPixelSize(R.dimen.iv_rec_left_w);

        ivRecLeftH = resources.getDimensionPixelSize(R.dimen.iv_rec_left_h);

        ivRecRightW = resources.getDimensionPixelSize(R.dimen.iv_rec_right_w);

        ivRecRightH = resources.getDimensionPixelSize(R.dimen.iv_rec_right_h);

        ivRecLeftHShadow = resources.getDimensionPixelSize(R.dimen.iv_rec_left_h_shadow);
    }

    public int tvBigImgTextMarginB;
    public int tvBigImgNameMargin;
    public int tvBigImgIntroMargin;

    public int tvSmallImgTextMarginB;
    public int tvSmallImgNameMargin;
    public int tvSmallImgIntroMargin;

    private void initMediaTextMargins(Resources resources) {
        tvBigImgTextMarginB = resources.getDimensionPixelSize(R.dimen.tv_big_img_text_margin_b_media_phone);

        tvBigImgNameMargin = resources.getDimensionPixelSize(R.dimen.tv_big_img_name_margin_media_phone);

        tvBigImgIntroMargin = resources.getDimensionPixelSize(R.dimen.tv_big_img_intro_margin_media_phone);

        tvSmallImgTextMarginB = resources.getDimensionPixelSize(R.dimen.tv_small_img_text_margin_b_media_phone);

        tvSmallImgNameMargin = resources.getDimensionPixelSize(R.dimen.tv_small_img_name_margin_media_phone);

        tvSmallImgIntroMargin = resources.getDimensionPixelSize(R.dimen.tv_small_img_intro_margin_media_phone);
    }

    public int bigImgW;
    public int bigImgH;
    public int bigImgHShadow;
    public int bigImgWShadow;
    public int smallImgW;
    public int smallImgH;
    public int smallImgHShadow;
    public int smallImgWShadow;

    private void initBigImgSizes(Resources resources) {
        bigImgW = resources.getDimensionPixelSize(R.dimen.iv_big_img_w);
        bigImgWShadow = resources.getDimensionPixelSize(R.dimen.iv_big_img_w_shadow);
        bigImgH = resources.getDimensionPixelSize(R.dimen.iv_big_img_h);
        bigImgHShadow = resources.getDimensionPixelSize(R.dimen.iv_big_img_h_shadow);

        smallImgW = resources.getDimensionPixelSize(R.dimen.iv_small_img_w);
        smallImgWShadow = resources.getDimensionPixelSize(R.dimen.iv_small_img_w_shadow);
        smallImgH = resources.getDimensionPixelSize(R.dimen.iv_small_img_h);
        smallImgHShadow = resources.getDimensionPixelSize(R.dimen.iv_small_img_h_shadow);
    }

    public int sliderWidth;
    public int sliderHeight;

    public int sliderWidthShadow;
    public int sliderHeightShadow;

    private void initSliderSizes(Resources resources) {
        sliderWidth = resources.getDimensionPixelSize(R.dimen.iv_slider_w);

        sliderHeight = resources.getDimensionPixelSize(R.dimen.iv_slider_h);

        sliderWidthShadow = resources.getDimensionPixelSize(R.dimen.iv_slider_w_shadow);

        sliderHeightShadow = resources.getDimensionPixelSize(R.dimen.iv_slider_h_shadow);
    }

    public int bigListPadding;
    public int smallListPadding;

    public int bigListItemWidth;
    public int bigListItemHeight;

    public int bannerBigListDividerReverse;
    public int bannerSmallListDividerReverse;

    public int smallListItemWidth;
    public int smallListItemHeight;

    private void initListSizes(Resources resources) {
        bigListPadding = resources.getDimensionPixelSize(R.dimen.vp_big_list_padding);

        smallListPadding = resources.getDimensionPixelSize(R.dimen.vp_small_list_padding);

        int bigListItemDivider = resources.getDimensionPixelSize(R.dimen.banner_big_list_item_divider);

        int smallListItemDivider = resources.getDimensionPixelSize(R.dimen.banner_small_list_item_divider);

        bannerBigListDividerReverse = resources.getDimensionPixelSize(R.dimen.banner_big_list_item_divider_reverse);

        bannerSmallListDividerReverse = resources.getDimensionPixelSize(R.dimen.banner_small_list_item_divider_reverse);

        // Each item loses shadow on both sides. E.g. width 1080, span 3, divider 20, padding 30,
        // shadow 5: (1080 - 40 - 60 - 30) / 3 = 316, and the height is 316 * 1.33 → 420.
        bigListItemWidth = (screenWidth - (bigListSpanCount - 1) * bigListItemDivider - bigListPadding * 2 - 2 * cardShadowHorizontal * bigListSpanCount) / bigListSpanCount;

        bigListItemHeight = (int) (bigListItemWidth * 1.33f);

        smallListItemWidth = (screenWidth - (smallListSpanCount - 1) * smallListItemDivider - smallListPadding * 2 - 2 * cardShadowHorizontal * smallListSpanCount) / smallListSpanCount;

        smallListItemHeight = (int) (smallListItemWidth * 1.33f);
    }

    public int normalItemWidth;
    public int normalItemHeight;
    public int bannerNormalDividerReverse;

    public int smallItemWidth;
    public int smallItemHeight;
    public int bannerSmallDividerReverse;

    public int bannerPadding;
    public int vpBannerSmallPadding;

    private void initBannerSizes(Resources resources) {
        bannerNormalDividerReverse = resources.getDimensionPixelSize(R.dimen.banner_normal_divider_reverse);

        bannerSmallDividerReverse = resources.getDimensionPixelSize(R.dimen.banner_small_divider_reverse);

        bannerPadding = globalMarginH;

        vpBannerSmallPadding = resources.getDimensionPixelSize(R.dimen.vp_banner_small_padding);

        int normalItemDivider = resources.getDimensionPixelSize(R.dimen.banner_normal_divider);
        int smallItemDivider = resources.getDimensionPixelSize(R.dimen.banner_small_divider);

        // Width left after the dividers and the global margin on both sides, split evenly by the
        // span count using integer division.
        normalItemWidth = (screenWidth - (normalSpanCount - 1) * normalItemDivider - bannerPadding * 2) / normalSpanCount;

        // Small banners use the global margin on pads but their own padding on phones.
        if (isPad) {
            smallItemWidth = (screenWidth - (smallSpanCount - 1) * smallItemDivider - bannerPadding * 2) / smallSpanCount;
        } else {
            smallItemWidth = (screenWidth - (smallSpanCount - 1) * smallItemDivider - vpBannerSmallPadding * 2) / smallSpanCount;
        }

        // Heights are fixed fractions of the item width, and the fractions differ between pad and
        // phone.
        if (isPad) {
            normalItemHeight = (int) (normalItemWidth * 0.358f);
            smallItemHeight = (int) (smallItemWidth * 0.423f);
        } else {
            normalItemHeight = (int) (normalItemWidth * 0.269f);
            smallItemHeight = (int) (smallItemWidth * 0.42f);
        }
    }

    public int bigListSpanCount;
    public int smallListSpanCount;
    public int bigImgSpanCount;
    public int smallImgSpanCount;
    public int normalSpanCount;
    public int smallSpanCount;

    private void initSpanCounts(Resources resources) {
        // Span counts come from integer resources and must be non-zero, because list and banner
        // widths divide by them.
        bigListSpanCount = resources.getInteger(R.integer.big_list_span_count);
        smallListSpanCount = resources.getInteger(R.integer.small_list_span_count);
        bigImgSpanCount = resources.getInteger(R.integer.big_img_span_count);
        smallImgSpanCount = resources.getInteger(R.integer.small_img_span_count);
        normalSpanCount = resources.getInteger(R.integer.normal_span_count);
        smallSpanCount = resources.getInteger(R.integer.small_span_count);


        rowCount = 2;
        // Three columns only on a pad in landscape, so gridUnitCount is 6 there and 4 everywhere
        // else.
        columnCount =
                isPad && isLandscape ?
                        3 :
                        2;
        gridUnitCount = columnCount * rowCount;
    }
}
