package com.e1c.langtool.yandex;

import org.eclipse.osgi.util.NLS;

/**
 * Each public static String field is filled from the messages bundle by its exact name. A renamed
 * field needs the same key renamed in the properties file.
 */
final class Messages extends NLS
{
    private static final String BUNDLE_NAME = "com.e1c.langtool.yandex.messages"; //$NON-NLS-1$

    private Messages()
    {
    }

    /**
     * This block runs before the field declarations below. Giving those fields initializers would
     * overwrite the loaded texts after this block has run.
     */
    static
    {
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }
    
    public static String YandexTranslateProvider_ServiceNameTag;
    
    /**
     * The number in each name is an HTTP status. The 403 text is used for PERMISSION_DENIED error
     * bodies.
     */
    public static String YandexTranslateProvider_401ErrorMsg;
    public static String YandexTranslateProvider_403ErrorMsg;
    public static String YandexTranslateProvider_404ErrorMsg;
    public static String YandexTranslateProvider_413ErrorMsg;
    public static String YandexTranslateProvider_414ErrorMsg;
    public static String YandexTranslateProvider_422ErrorMsg;
    public static String YandexTranslateProvider_501ErrorMsg;
    public static String YandexTranslateProvider_UnknowErrorMsg;
    
    /**
     * Errors_N is the text for the Errors entry whose code is N.
     */
    public static String Errors_1; // Операция была отменена, как правило, вызывающей стороной.    
    public static String Errors_2; // Неизвестная ошибка.
    public static String Errors_3; // Клиент указал недопустимый аргумент. Обратите внимание, что это отличается от FAILED_PRECONDITION.           
    public static String Errors_4; // Истек срок действия операции.                                                        
    public static String Errors_5; // Не удалось найти некоторый запрашиваемый объект (например, файл или каталог).         
    public static String Errors_6; // Объект, который клиент попытался создать (например, файл или каталог), уже существует.
    public static String Errors_7; // У вызывающей стороны нет разрешения на выполнение указанной операции.                 
    public static String Errors_8; // Некоторый ресурс исчерпан: возможно, исчерпана пользовательская квота на запросы к API. 
    public static String Errors_9; // Операцию систем отвергла, потому что системе не в том состоянии для ее выполнения.    
    public static String Errors_10; // Операция была прервана, как правило, из-за проблемы параллелизма.                      
    public static String Errors_11; // Операция была предпринята за пределами действительного диапазона.                       
    public static String Errors_12; // Эта операция не реализована или не поддерживается службой.                             
    public static String Errors_13; // Внутренняя ошибка. Этого никогда не должно происходить.                                  
    public static String Errors_14; // Сервис в настоящее время недоступен. Это, скорее всего, временное состояние.            
    public static String Errors_15; // Безвозвратная потеря данных или повреждение.                                            
    public static String Errors_16; // Запрос не содержит достоверных данных аутентификации для операции.    
}
