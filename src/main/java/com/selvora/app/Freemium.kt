package com.selvora.app

// ============================================================
//  Freemium configuration
//
//  Central place for all limits.
// ============================================================

/** AI scans a free user starts with. */
const val FREE_AI_SCANS = 5

/** Maximum totes a free user may own. */
const val FREE_TOTES = 10

/** Maximum items per tote on the free tier. */
const val FREE_ITEMS_PER_TOTE = 20

/** Maximum rewarded ads a user can watch per calendar day for bonus scans. */
const val MAX_REWARDED_PER_DAY = 3

/** Days of search history visible on the free tier. */
const val HISTORY_DAYS_FREE = 7
