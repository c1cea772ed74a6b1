/*
 * Holds the fixed table of server environments that can be chosen, each entry a
 * DevEnvironmentModel with a display title, sender id, client id and base URL. DevEnvironments
 * reads this array to list the titles, look up an entry by its title and test whether a base URL
 * is one of these. Titles must stay unique, because lookup by title expects exactly one match.
 */
package com.model

import seltavan.app.login.DevEnvironmentModel

/**
 * Client id shared by every entry except the first, which carries its own client id.
 */
const val clientId = "YOUR_CLIENT_ID"

/**
 * DevEnvironments.titles returns the titles in this array's order. A duplicated title makes
 * getEnvironmentByTitle throw, because it uses single. URLs are matched by exact string equality,
 * so a trailing slash or a case difference counts as a different URL.
 */
val devEnvironmentsList = arrayOf(
    DevEnvironmentModel(
    "Production",
    "YOUR_GCM_SENDER_ID",
    "YOUR_PRODUCTION_CLIENT_ID",
    "https://www.env01.example"),
    DevEnvironmentModel(
        "Beta",
        "YOUR_GCM_SENDER_ID",
        clientId,
        "https://www.env02.example"),
    DevEnvironmentModel(
        "Itslveri (requires VPN)",
        "YOUR_DEV_GCM_SENDER_ID",
        clientId,
        "https://www.env03.example"),
    DevEnvironmentModel(
        "Itslalpha",
        "YOUR_DEV_GCM_SENDER_ID",
        clientId,
        "https://www.env04.example"),
    DevEnvironmentModel(
        "am11.loc",
        "YOUR_GCM_SENDER_ID",
        clientId,
        "https://www.env05.example"),
    DevEnvironmentModel(
        "a11.loc",
        "YOUR_GCM_SENDER_ID",
        clientId,
        "https://www.env06.example"),
    DevEnvironmentModel(
        "RC1",
        "YOUR_GCM_SENDER_ID",
        clientId,
        "https://www.env07.example"),
    DevEnvironmentModel(
        "AM3",
        "",
        clientId,
        "https://www.env08.example"),
    DevEnvironmentModel(
        "AM7",
        "",
        clientId,
        "https://www.env09.example"),
    DevEnvironmentModel(
        "AM8",
        "",
        clientId,
        "https://www.env10.example"),
    DevEnvironmentModel(
        "AM9",
        "",
        clientId,
        "https://www.env11.example"),
    DevEnvironmentModel(
        "AM12",
        "",
        clientId,
        "https://www.env12.example"),
    DevEnvironmentModel(
        "AM14",
        "",
        clientId,
        "https://www.env13.example"),
    DevEnvironmentModel(
        "AM17",
        "",
        clientId,
        "https://www.env14.example"),
    DevEnvironmentModel(
        "AM19",
        "",
        clientId,
        "https://www.env15.example"),
    DevEnvironmentModel(
        "AM20",
        "",
        clientId,
        "https://www.env16.example"),
    DevEnvironmentModel(
        "AM21",
        "",
        clientId,
        "https://www.env17.example"),
    DevEnvironmentModel(
        "AM32",
        "",
        clientId,
        "https://www.env18.example")
    )
