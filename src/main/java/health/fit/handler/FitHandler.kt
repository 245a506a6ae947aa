package health.fit.handler

/**
 * Base interface for all fit handlers, providing a marker for common functionality or type hierarchy.
 */
interface FitHandler
