package uk.cynoro.common.ui.components

/** The direction in which snackbars are stacked. */
public enum class SnackbarStackDirection {
  /** Snackbars stack from the bottom upwards. */
  BottomUp,

  /** Snackbars stack from the top downwards. */
  TopDown,
}
