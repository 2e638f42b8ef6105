package com.fentedex.news.country;

import android.util.SparseArray;

// Maps mobile country codes (MCC) to two-letter country codes.
public final class MccCountryCodes {


    /**
     * Lookups go through SparseArray.get(mcc), which returns null for any code not listed, so
     * callers must handle an unknown MCC. The field is public, static and not final, so any code
     * can reassign or add to it after class load.
     */
    public static SparseArray<String> countryByMcc = new SparseArray<>();
    static {
        // Insertion order carries no meaning: SparseArray keeps keys sorted and does a binary
        // search on get. If the same MCC is put twice, the later put replaces the earlier value.
        countryByMcc.put(338, "jm"); // Jamaica
        countryByMcc.put(330, "pr"); // Puerto Rico
        countryByMcc.put(334, "mx"); // Mexico
        countryByMcc.put(748, "uy"); // Uruguay

        countryByMcc.put(530, "nz"); // New Zealand

        countryByMcc.put(746, "sr"); // Suriname

        countryByMcc.put(609, "mr"); // Mauritania

        countryByMcc.put(740, "ec"); // Ecuador

        countryByMcc.put(539, "to"); // Tonga
        countryByMcc.put(608, "sn"); // Senegal
        countryByMcc.put(537, "pg"); // Papua New Guinea

        countryByMcc.put(607, "gm"); // Gambia

        countryByMcc.put(536, "nr"); // Nauru

        countryByMcc.put(606, "ly"); // Libya

        countryByMcc.put(744, "py"); // Paraguay

        countryByMcc.put(605, "tn"); // Tunisia
        countryByMcc.put(604, "ma"); // Morocco
        countryByMcc.put(603, "dz"); // Algeria
        countryByMcc.put(602, "eg"); // Egypt

        countryByMcc.put(202, "gr"); // Greece
        countryByMcc.put(204, "nl"); // Netherlands
        countryByMcc.put(342, "bb"); // Barbados
        countryByMcc.put(344, "ag"); // Antigua and Barbuda
        countryByMcc.put(206, "be"); // Belgium
        countryByMcc.put(346, "ky"); // Cayman Islands
        countryByMcc.put(208, "fr"); // France
        countryByMcc.put(348, "vg"); // British Virgin Islands
        countryByMcc.put(540, "sb"); // Solomon Islands
        countryByMcc.put(734, "ve"); // Venezuela
        countryByMcc.put(542, "fj"); // Fiji
        countryByMcc.put(736, "bo"); // Bolivia
        countryByMcc.put(541, "vu"); // Vanuatu
        countryByMcc.put(544, "as"); // American Samoa
        // India is listed under both 404 and 405, so a reverse map from country code would lose
        // one of them.
        countryByMcc.put(405, "in"); // India

        countryByMcc.put(738, "gy"); // Guyana
        countryByMcc.put(404, "in"); // India
        countryByMcc.put(546, "nc"); // New Caledonia
        countryByMcc.put(340, "mq"); // Martinique (French department of)
        countryByMcc.put(545, "ki"); // Kiribati

        countryByMcc.put(401, "kz"); // Kazakhstan
        countryByMcc.put(548, "ck"); // Cook Islands
        countryByMcc.put(400, "az"); // Azerbaijani Republic
        countryByMcc.put(547, "pf"); // French Polynesia
        countryByMcc.put(549, "ws"); // Samoa (Independent State of)
        countryByMcc.put(402, "bt"); // Bhutan
        countryByMcc.put(730, "cl"); // Chile
        countryByMcc.put(732, "co"); // Colombia
        countryByMcc.put(212, "mc"); // Monaco
        countryByMcc.put(216, "hu"); // Hungary
        countryByMcc.put(213, "ad"); // Andorra
        // Five MCCs (310, 311, 312, 313, 316) all map to "us". Code that groups by country must
        // expect several keys per value.
        countryByMcc.put(316, "us"); // United States
        countryByMcc.put(214, "es"); // Spain
        countryByMcc.put(219, "hr"); // Croatia
        countryByMcc.put(312, "us"); // United States
        countryByMcc.put(218, "ba"); // Bosnia and Herzegovina
        countryByMcc.put(313, "us"); // United States
        countryByMcc.put(310, "us"); // United States
        countryByMcc.put(311, "us"); // United States
        countryByMcc.put(418, "iq"); // Iraq
        countryByMcc.put(417, "sy"); // Syria
        countryByMcc.put(416, "jo"); // Jordan
        countryByMcc.put(415, "lb"); // Lebanon
        countryByMcc.put(510, "id"); // Indonesia
        countryByMcc.put(623, "cf"); // Central African Republic
        countryByMcc.put(622, "td"); // Chad
        countryByMcc.put(621, "ng"); // Nigeria
        countryByMcc.put(724, "br"); // Brazil
        countryByMcc.put(419, "kw"); // Kuwait
        countryByMcc.put(620, "gh"); // Ghana
        countryByMcc.put(410, "pk"); // Pakistan

        countryByMcc.put(722, "ar"); // Argentina
        countryByMcc.put(627, "gq"); // Equatorial Guinea
        countryByMcc.put(626, "st"); // Sao Tome and Principe
        countryByMcc.put(625, "cv"); // Cape Verde
        countryByMcc.put(624, "cm"); // Cameroon
        countryByMcc.put(414, "mm"); // Myanmar (Burma)
        countryByMcc.put(413, "lk"); // Sri Lanka
        countryByMcc.put(515, "ph"); // Philippines
        countryByMcc.put(629, "cg"); // Republic of the Congo
        countryByMcc.put(412, "af"); // Afghanistan
        countryByMcc.put(514, "tl"); // Timor Leste
        countryByMcc.put(628, "ga"); // Gabonese Republic
        countryByMcc.put(220, "rs"); // Serbia
        countryByMcc.put(222, "it"); // Italy
        countryByMcc.put(226, "ro"); // Romania
        countryByMcc.put(228, "ch"); // Switzerland
        countryByMcc.put(427, "qa"); // Qatar
        countryByMcc.put(716, "pe"); // Peru
        countryByMcc.put(426, "bh"); // Bahrain
        countryByMcc.put(429, "np"); // Nepal
        countryByMcc.put(428, "mn"); // Mongolia
        countryByMcc.put(610, "ml"); // Mali
        countryByMcc.put(712, "cr"); // Costa Rica
        countryByMcc.put(612, "ci"); // Cote d'Ivoire
        countryByMcc.put(520, "th"); // Thailand
        countryByMcc.put(714, "pa"); // Panama
        countryByMcc.put(611, "gn"); // Guinea
        countryByMcc.put(614, "ne"); // Niger
        countryByMcc.put(613, "bf"); // Burkina Faso
        countryByMcc.put(616, "bj"); // Benin
        countryByMcc.put(421, "ye"); // Yemen
        countryByMcc.put(420, "sa"); // Saudi Arabia
        countryByMcc.put(710, "ni"); // Nicaragua
        countryByMcc.put(615, "tg"); // Togo
        countryByMcc.put(618, "lr"); // Liberia
        countryByMcc.put(525, "sg"); // Singapore
        countryByMcc.put(422, "om"); // Oman
        countryByMcc.put(617, "mu"); // Mauritius
        countryByMcc.put(425, "il"); // Israel
        countryByMcc.put(528, "bn"); // Brunei Darussalam
        countryByMcc.put(619, "sl"); // Sierra Leone
        countryByMcc.put(424, "ae"); // United Arab Emirates

        countryByMcc.put(436, "tj"); // Tajikistan
        countryByMcc.put(434, "uz"); // Uzbekistan
        countryByMcc.put(432, "ir"); // Iran
        countryByMcc.put(704, "gt"); // Guatemala
        countryByMcc.put(702, "bz"); // Belize
        countryByMcc.put(708, "hn"); // Honduras
        countryByMcc.put(437, "kg"); // Kyrgyz Republic
        countryByMcc.put(706, "sv"); // El Salvador
        countryByMcc.put(438, "tm"); // Turkmenistan
        countryByMcc.put(302, "ca"); // Canada
        countryByMcc.put(308, "pm"); // Saint Pierre and Miquelon
        countryByMcc.put(440, "jp"); // Japan
        countryByMcc.put(450, "kr"); // South Korea
        countryByMcc.put(454, "hk"); // Hong Kong
        countryByMcc.put(452, "vn"); // Viet Nam
        countryByMcc.put(457, "la"); // Lao People's Democratic Republic
        countryByMcc.put(455, "mo"); // Macao
        countryByMcc.put(456, "kh"); // Cambodia
        countryByMcc.put(555, "nu"); // Niue
        countryByMcc.put(552, "pw"); // Palau
        countryByMcc.put(553, "tv"); // Tuvalu
        countryByMcc.put(550, "fm"); // Micronesia
        countryByMcc.put(551, "mh"); // Marshall Islands
        countryByMcc.put(460, "cn"); // China
        countryByMcc.put(466, "tw"); // Taiwan, Province of China
        countryByMcc.put(467, "kp"); // Korea (North), Democratic People's Republic of
        // "ge" appears under both 282 and 289, so Georgia is reached from two MCCs.
        countryByMcc.put(280, "cy"); // Cyprus
        countryByMcc.put(284, "bg"); // Bulgaria
        countryByMcc.put(283, "am"); // Armenia
        countryByMcc.put(282, "ge"); // Georgia
        countryByMcc.put(288, "fo"); // Faroe Islands
        countryByMcc.put(289, "ge"); // Georgia
        countryByMcc.put(286, "tr"); // Turkey
        countryByMcc.put(270, "lu"); // Luxembourg
        countryByMcc.put(272, "ie"); // Ireland
        countryByMcc.put(274, "is"); // Iceland
        countryByMcc.put(276, "al"); // Albania
        countryByMcc.put(278, "mt"); // Malta
        countryByMcc.put(470, "bd"); // Bangladesh
        countryByMcc.put(472, "mv"); // Maldives
        countryByMcc.put(294, "mk"); // Republic of Macedonia (F.Y.R.O.M)
        countryByMcc.put(293, "si"); // Slovenia
        countryByMcc.put(295, "li"); // Liechtenstein
        countryByMcc.put(290, "gl"); // Kalaallit Nunaat (Greenland)
        countryByMcc.put(292, "sm"); // San Marino
        countryByMcc.put(297, "me"); // Montenegro
        countryByMcc.put(646, "mg"); // Madagascar
        countryByMcc.put(240, "se"); // Sweden
        countryByMcc.put(647, "re"); // Reunion
        countryByMcc.put(648, "zw"); // Zimbabwe
        countryByMcc.put(649, "na"); // Namibia (Republic of)
        countryByMcc.put(642, "bi"); // Burundi (Republic of)
        countryByMcc.put(643, "mz"); // Mozambique (Republic of)
        countryByMcc.put(645, "zm"); // Zambia (Republic of)
        countryByMcc.put(640, "tz"); // Tanzania
        countryByMcc.put(641, "ug"); // Uganda
        countryByMcc.put(244, "fi"); // Finland
        countryByMcc.put(242, "no"); // Norway
        countryByMcc.put(248, "ee"); // Estonia
        countryByMcc.put(247, "lv"); // Latvia
        countryByMcc.put(246, "lt"); // Lithuania
        countryByMcc.put(505, "au"); // Australia
        countryByMcc.put(639, "ke"); // Kenya (Republic of)
        countryByMcc.put(637, "so"); // Somali Democratic Republic
        countryByMcc.put(638, "dj"); // Djiboutian Republic
        countryByMcc.put(635, "rw"); // Rwandese Republic
        countryByMcc.put(230, "cz"); // Czech Republic
        countryByMcc.put(636, "et"); // Ethiopia

        countryByMcc.put(633, "sc"); // Seychelles (Republic of)
        countryByMcc.put(370, "do"); // Dominican Republic
        countryByMcc.put(634, "sd"); // Sudan (Republic of)
        countryByMcc.put(631, "ao"); // Angola (Republic of)
        countryByMcc.put(372, "ht"); // Haiti
        // This entry has no country note. Only 642 maps to "bi".
        countryByMcc.put(632, "gw");
        countryByMcc.put(502, "my"); // MY
        countryByMcc.put(630, "cd"); // Congo

        countryByMcc.put(374, "tt"); // Trinidad and Tobago

        countryByMcc.put(376, "tc"); // Turks and Caicos Islands
        countryByMcc.put(232, "at"); // Austria
        countryByMcc.put(231, "sk"); // Slovakia (Slovak Republic)
        // 234 and 235 both yield "gb".
        countryByMcc.put(234, "gb"); // United Kingdom
        countryByMcc.put(235, "gb"); // United Kingdom
        countryByMcc.put(238, "dk"); // Denmark

        countryByMcc.put(262, "de"); // Germany (Federal Republic of)

        countryByMcc.put(260, "pl"); // Poland (Republic of)

        // "an" is stored as given. Consumers that check values against a current list of
        // two-letter codes may not find it.
        countryByMcc.put(362, "an"); // Netherlands Antilles
        countryByMcc.put(360, "vc"); // Saint Vincent and Grenadines
        countryByMcc.put(366, "dm"); // Dominica (Commonwealth of)
        countryByMcc.put(365, "ai"); // Anguilla
        countryByMcc.put(364, "bs"); // Bahamas (Commonwealth of the)
        countryByMcc.put(363, "aw"); // Aruba


        countryByMcc.put(368, "cu"); // (Republic of) Cuba
        countryByMcc.put(268, "pt"); // Portugal
        countryByMcc.put(266, "gi"); // Gibraltar

        countryByMcc.put(659, "ss"); // South Sudan
        countryByMcc.put(250, "ru"); // Russian Federation
        countryByMcc.put(657, "er"); // Eritrea
        countryByMcc.put(750, "fk"); // Falkland Islands (Malvina)

        countryByMcc.put(651, "ls"); // Kingdom of Lesotho
        countryByMcc.put(652, "bw"); // Botswana (Republic of)
        countryByMcc.put(650, "mw"); // Malawi
        countryByMcc.put(655, "za"); // South Africa (Republic of)
        countryByMcc.put(350, "bm"); // Bermuda
        countryByMcc.put(653, "sz"); // Swaziland
        countryByMcc.put(654, "km"); // Union of the Comoros
        countryByMcc.put(352, "gd"); // Grenada
        countryByMcc.put(354, "ms"); // Montserrat
        countryByMcc.put(356, "kn"); // Saint Kitts and Nevis
        countryByMcc.put(358, "lc"); // Saint Lucia
        countryByMcc.put(257, "by"); // Belarus (Republic of)
        countryByMcc.put(259, "md"); // Moldova (Republic of)
        countryByMcc.put(255, "ua"); // Ukraine
    }
}
