/*
 * Retrofit calls listing the person's tasks and follow-up tasks, each paged by index and size.
 */
package seltavan.app.model.services;

import io.reactivex.Observable;

import seltavan.app.model.jsonclasses.FollowUpTasks;
import seltavan.app.model.jsonclasses.Tasks;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface TasksService {
    @GET("restapi/personal/tasks/v1")
    Observable<Tasks> getListOfTasks(@Query("PageIndex") int pageIndex, @Query("PageSize") int pageSize);

    /**
     * Follow-up tasks use a separate path but page the same way as the task list.
     */
    @GET("restapi/personal/tasks/followuptasks/v1")
    Observable<FollowUpTasks> getListOfFollowUpTasks(@Query("PageIndex") int pageIndex, @Query("PageSize")int pageSize);

}
