/*
 * Lists the two pro product types, PRO_IAP and PRO_SUB.
 */
package dralalio.launcher.purchase

enum class ProProductType { PRO_IAP, PRO_SUB }
