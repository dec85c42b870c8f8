/*
 * Stands in for the API server's catalogue database: the small seed catalogue (programmes,
 * categories, speakers and their prices, tags (a scene's name tags its speaker), scenes, banners,
 * background music, text samples, video and H5 templates, VIP and recharge prices, synthesis
 * servers, sharing texts, the analytics online configs by type) that the StubServer serves. Keys
 * are the JSON keys the client's beans and result classes read.
 * "{base}" in a value is replaced by the server's own address when it starts.
 */
package com.iflytek.stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class StubSeed {

    static final String SEED = """
{
 "progs": [
  {"prog_id": "1", "prog_no": 1, "prog_name": "Home"},
  {"prog_id": "2", "prog_no": 2, "prog_name": "Create"}
 ],
 "categories": [
  {"category_id": "101", "category_name": "Advertising", "img_url": "{base}files/cat_ad.png", "prog_no": 1, "prog_name": "Home"},
  {"category_id": "102", "category_name": "Stories", "img_url": "{base}files/cat_story.png", "prog_no": 1, "prog_name": "Home"},
  {"category_id": "103", "category_name": "News", "img_url": "{base}files/cat_news.png", "prog_no": 2, "prog_name": "Create"}
 ],
 "speakers": [
  {"speaker_no": "60100", "speaker_code": "en-us", "category_id": "101", "speaker_name": "Anna", "speaker_type": 1, "speaker_gender": "female",
   "speaker_language": "en-us", "speaker_style": "warm", "speaker_specialty": "adverts", "default_rate": "0", "default_volume": "50", "default_pitch": 50,
   "speaker_desc": "A warm voice for adverts", "price_desc": "free", "used_times": "120", "pop_level": "5", "is_vip": 0, "speaker_locked": 0, "using_mode": 0,
   "img_url": "{base}files/speaker_anna.png", "audio_url": "{base}files/sample.wav", "labels": [{"text": "free", "rgb": "#2e7d32"}], "tags": ["1", "4"]},
  {"speaker_no": "60101", "speaker_code": "en-gb", "category_id": "102", "speaker_name": "Brian", "speaker_type": 1, "speaker_gender": "male",
   "speaker_language": "en-gb", "speaker_style": "calm", "speaker_specialty": "stories", "default_rate": "0", "default_volume": "50", "default_pitch": 45,
   "speaker_desc": "A calm storyteller", "price_desc": "VIP", "used_times": "80", "pop_level": "4", "is_vip": 1, "speaker_locked": 0, "using_mode": 0,
   "img_url": "{base}files/speaker_brian.png", "audio_url": "{base}files/sample.wav", "labels": [{"text": "VIP", "rgb": "#c62828"}], "tags": ["1", "2", "5"]},
  {"speaker_no": "60102", "speaker_code": "de", "category_id": "103", "speaker_name": "Clara", "speaker_type": 1, "speaker_gender": "female",
   "speaker_language": "de", "speaker_style": "clear", "speaker_specialty": "news", "default_rate": "0", "default_volume": "50", "default_pitch": 50,
   "speaker_desc": "A clear news voice", "price_desc": "free", "used_times": "40", "pop_level": "3", "is_vip": 0, "speaker_locked": 0, "using_mode": 0,
   "img_url": "{base}files/speaker_clara.png", "audio_url": "{base}files/sample.wav", "labels": [], "tags": ["2"]},
  {"speaker_no": "70100", "speaker_code": "en", "category_id": "101", "speaker_name": "David (real anchor)", "speaker_type": 2, "speaker_gender": "male",
   "speaker_language": "en", "speaker_style": "bright", "speaker_specialty": "adverts", "default_rate": "0", "default_volume": "50", "default_pitch": 50,
   "speaker_desc": "A recorded human anchor", "price_desc": "from 5.00", "used_times": "10", "pop_level": "5", "is_vip": 0, "speaker_locked": 0, "using_mode": 1,
   "img_url": "{base}files/speaker_david.png", "audio_url": "{base}files/sample.wav", "labels": [], "tags": ["1", "3"]}
 ],
 "speakerPrices": [
  {"id": "1", "speaker_id": "70100", "source_amount": 600, "real_amount": 500, "min_num": 0, "max_num": 100, "sort": "1", "desc_info": "up to 100 words", "scene_real_amount": 400, "scene_source_amount": 500},
  {"id": "2", "speaker_id": "70100", "source_amount": 1200, "real_amount": 1000, "min_num": 101, "max_num": 500, "sort": "2", "desc_info": "101 to 500 words", "scene_real_amount": 800, "scene_source_amount": 1000},
  {"id": "3", "speaker_id": "60100", "source_amount": 200, "real_amount": 100, "min_num": 0, "max_num": 300, "sort": "1", "desc_info": "up to 300 words", "scene_real_amount": 100, "scene_source_amount": 200}
 ],
 "tags": [
  {"id": "1", "tag_id": "1", "tag_type": "1", "name": "Popular", "tag_name": "Popular"},
  {"id": "2", "tag_id": "2", "tag_type": "1", "name": "New", "tag_name": "New"},
  {"id": "3", "tag_id": "3", "tag_type": "2", "name": "Adverts", "tag_name": "Adverts"},
  {"id": "4", "tag_id": "4", "tag_type": "3", "name": "Shop advert", "tag_name": "Shop advert"},
  {"id": "5", "tag_id": "5", "tag_type": "3", "name": "Birthday wishes", "tag_name": "Birthday wishes"}
 ],
 "scenes": [
  {"scene_no": 1, "id": "1", "name": "Shop advert", "scene_name": "Shop advert", "img_url": "{base}files/scene_shop.png", "scene_intro": "An advert for a shop", "icon": "{base}files/scene_shop.png", "is_ring": 0, "max_text": 300, "max_time": 60, "virtual": 1, "draft": "Welcome to our shop. Everything is half price today.", "banner": "{base}files/scene_shop_banner.png"},
  {"scene_no": 2, "id": "2", "name": "Birthday wishes", "scene_name": "Birthday wishes", "img_url": "{base}files/scene_birthday.png", "scene_intro": "Wishes for a friend", "icon": "{base}files/scene_birthday.png", "is_ring": 1, "max_text": 100, "max_time": 30, "virtual": 1, "draft": "Happy birthday, dear friend.", "banner": "{base}files/scene_birthday_banner.png"}
 ],
 "banners": [
  {"banner_id": "1", "banner_name": "Make a voice-over", "banner_type": "1", "banner_title": "Make a voice-over", "banner_text": "Type a text, pick a voice", "img_url": "{base}files/banner1.png", "link_url": "{base}h5/about", "audio_url": "", "mv_url": "", "ext_field": "", "labels": []},
  {"banner_id": "2", "banner_name": "Meet Anna", "banner_type": "3", "banner_title": "Meet Anna", "banner_text": "Our warmest voice", "img_url": "{base}files/banner2.png", "link_url": "", "audio_url": "", "mv_url": "", "ext_field": "60100", "labels": []}
 ],
 "bgmusics": [
  {"music_id": "301", "music_name": "Soft piano", "audio_url": "{base}files/bg_piano.wav", "audio_duration": 8, "img_url": "", "used_times": "15", "author": "stub", "category_id": "1",
   "head_fade_down_duration": 1000, "end_fade_down_duration": 1000, "head_fade_start_percent": 100, "bgmusic_fade_dest_percent": 30, "damping_percent": 30, "ext_field": ""},
  {"music_id": "302", "music_name": "Bright tone", "audio_url": "{base}files/bg_tone.wav", "audio_duration": 8, "img_url": "", "used_times": "7", "author": "stub", "category_id": "1",
   "head_fade_down_duration": 1000, "end_fade_down_duration": 1000, "head_fade_start_percent": 100, "bgmusic_fade_dest_percent": 30, "damping_percent": 30, "ext_field": ""}
 ],
 "textTemplates": [
  {"id": "401", "tag": "1", "title": "Grand opening", "text": "Grand opening this Saturday. Come and see us."},
  {"id": "402", "tag": "1", "title": "Sale", "text": "Everything must go. Prices cut by half."},
  {"id": "403", "tag": "2", "title": "Greeting", "text": "Thank you for calling. Please hold the line."}
 ],
 "videoTemplates": [
  {"id": "501", "template_id": "501", "name": "City lights", "description": "Three photos and a voice-over", "thumb_url": "{base}files/video_city.png", "video_url": "{base}files/video_city.mp4",
   "video_duration": 15, "resolution": "720x1280", "template_type": 1, "video_type": "1", "tag": "1", "speaker_no": "60100", "speaker_name": "Anna", "bgmusic_id": "301",
   "used_times": "9", "price_desc": "5.00", "price_desc_prediscount": "8.00", "watermark_type": 0, "material_package_url": "{base}files/video_city.zip", "materials": [], "labels": []},
  {"id": "502", "template_id": "502", "name": "Holiday", "description": "Five photos and music", "thumb_url": "{base}files/video_holiday.png", "video_url": "{base}files/video_holiday.mp4",
   "video_duration": 20, "resolution": "720x1280", "template_type": 1, "video_type": "1", "tag": "2", "speaker_no": "60101", "speaker_name": "Brian", "bgmusic_id": "302",
   "used_times": "3", "price_desc": "free", "price_desc_prediscount": "", "watermark_type": 1, "material_package_url": "{base}files/video_holiday.zip", "materials": [], "labels": []}
 ],
 "videoPrices": [
  {"id": "1", "video_tpl_id": "501", "level": 1, "discount_desc": "", "idle_desc": "720p", "name": "720p", "real_amount": 500, "source_amount": 800, "resolution": "720x1280"},
  {"id": "2", "video_tpl_id": "501", "level": 2, "discount_desc": "", "idle_desc": "1080p", "name": "1080p", "real_amount": 900, "source_amount": 1200, "resolution": "1080x1920"},
  {"id": "3", "video_tpl_id": "502", "level": 1, "discount_desc": "", "idle_desc": "720p", "name": "720p", "real_amount": 0, "source_amount": 0, "resolution": "720x1280"}
 ],
 "vipPrices": [
  {"id": "1", "name": "1 month", "real_amount": 1500, "source_amount": 2000, "months": 1, "vip_desc": "VIP for a month", "amount_desc": "15.00 / month"},
  {"id": "2", "name": "12 months", "real_amount": 12800, "source_amount": 24000, "months": 12, "vip_desc": "VIP for a year", "amount_desc": "128.00 / year"}
 ],
 "rechargeTemplates": [
  {"id": "1", "coins": 600, "real_amount": 600, "subtract": "0", "present_coins": 0, "desc_info": "600 coins for 6.00"},
  {"id": "2", "coins": 3000, "real_amount": 3000, "subtract": "0", "present_coins": 300, "desc_info": "3000 coins + 300 for 30.00"}
 ],
 "synthServers": [
  {"id": "1", "name": "local", "url": "{base}", "desc": "espeak-ng on the stub server", "speaker_nos": ["60100", "60101", "60102"]}
 ],
 "sharingContents": [
  {"content_type": "1", "title": "Listen to my voice-over", "text": "I made this voice-over", "link_url": "{base}h5/works", "sharing_model": "1"},
  {"content_type": "2", "title": "Try the app", "text": "Make voice-overs in a minute", "link_url": "{base}h5/about", "sharing_model": "1"}
 ],
 "h5Templates": [
  {"template_id": "601", "template_name": "Greeting card", "thumb_url": "{base}files/h5_card.png", "template_url": "{base}h5/template?id=601", "works_id": "601", "works_name": "Greeting card", "template_data": "{\\"pages\\":3}", "price": 500, "pages": 3}
 ],
 "onlineConfigs": {
  "custom": {"status": "1", "last_config_time": "1", "params": {"banner": "on"}},
  "client_android": {"status": "1", "last_config_time": "1", "params": {"send_interval": "60000", "session_restart_interval": "30000", "max_cache_size": "8192"}}
 },
 "ads": [
  {"id": "1", "title": "Become VIP", "text": "All voices, no watermark", "image": "{base}files/ad_vip.png", "landing": "{base}h5/vip", "click_url": "", "impr_url": "", "deep_link": "", "rc": 0}
 ]
}
""";

    /** The seed with {base} replaced by the server address. */
    public static JSONObject load(String base) {
        return JSON.parseObject(SEED.replace("{base}", base));
    }
}
