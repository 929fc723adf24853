/*
 * Stand-in for libc++_shared, the C++ runtime that PIEProcessor loads before libpie. The libpie
 * stand-in is plain C and needs nothing from it, so the library is empty.
 */
